/*
 * Marks due contracts as overdue and pays off contracts as of one timestamp. Both passes run
 * inside the MyBatis transaction that @Transactional wraps around the call. Guice supplies the
 * repositories.
 */
package com.thoughtworks.midas.scheduler.job.overdue;

import com.thoughtworks.midas.core.domain.contract.Contract;
import com.thoughtworks.midas.core.domain.user.UserRepository;
import com.thoughtworks.midas.core.persistence.ContractRepository;
import com.thoughtworks.midas.core.util.DateHelper;

import java.util.Date;

import javax.inject.Inject;

import org.mybatis.guice.transactional.Transactional;

@Transactional
public class DefaultOverdueInstalmentService implements OverdueInstalmentService {
    @Inject
    private UserRepository userRepository;
    @Inject
    private ContractRepository contractRepository;
    @Override
    public void handleOverdueInstalments() {
        // Both queries use this one instant, so each pass judges contracts against the same time.
        Date now = DateHelper.now();
        contractRepository.findOverdueContracts(now).forEach(Contract::overdue);
        contractRepository.findPayoffContract(now).forEach(Contract::payoff);
    }
}
