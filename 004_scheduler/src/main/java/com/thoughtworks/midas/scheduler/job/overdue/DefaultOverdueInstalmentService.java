package com.thoughtworks.midas.scheduler.job.overdue;

import com.thoughtworks.midas.core.domain.user.UserRepository;

import javax.inject.Inject;

import org.mybatis.guice.transactional.Transactional;

@Transactional
public class DefaultOverdueInstalmentService implements OverdueInstalmentService {
    @Inject
    private UserRepository userRepository;
    @Override
    public void handleOverdueInstalments() {
    }
}
