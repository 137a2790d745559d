/*
 * Domain user that holds its own mappers and reads and writes its related data through them,
 * passing itself as the owner or investor key to each query. The public constructor wires the
 * mappers, the Guice injector and the roles, then builds the user's Account from this user and the
 * account, deposit and withdraw mappers. apply persists a new subject and its agreements. The
 * find-by-id methods turn a missing row into MidasEntityNotFoundException, while the list and
 * count methods return mapper results directly, with lists paged by a QueryRange.
 */
package com.thoughtworks.midas.core.domain.user;

import com.google.inject.Injector;
import com.thoughtworks.midas.core.domain.Role;
import com.thoughtworks.midas.core.domain.account.Account;
import com.thoughtworks.midas.core.domain.contract.AdditionalContract;
import com.thoughtworks.midas.core.domain.contract.Contract;
import com.thoughtworks.midas.core.domain.exception.MidasEntityNotFoundException;
import com.thoughtworks.midas.core.domain.persistence.AccountMapper;
import com.thoughtworks.midas.core.domain.persistence.ContractMapper;
import com.thoughtworks.midas.core.domain.persistence.DepositRecordMapper;
import com.thoughtworks.midas.core.domain.persistence.InvestmentRequestMapper;
import com.thoughtworks.midas.core.domain.persistence.SubjectMapper;
import com.thoughtworks.midas.core.domain.persistence.WithdrawRecordMapper;
import com.thoughtworks.midas.core.domain.subject.InvestmentRequest;
import com.thoughtworks.midas.core.domain.subject.Subject;
import com.thoughtworks.midas.core.domain.subject.agreement.SubjectAgreement;
import com.thoughtworks.midas.core.persistence.QueryRange;

import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class User {
    @Inject
    private Injector injector;
    @Inject
    private SubjectMapper subjectMapper;
    @Inject
    private InvestmentRequestMapper investmentRequestMapper;
    @Inject
    private ContractMapper contractMapper;
    @Inject
    private DepositRecordMapper depositRecordMapper;
    @Inject
    private WithdrawRecordMapper withdrawRecordMapper;
    @Inject
    private AccountMapper accountMapper;

    /**
     * Package-private and assigned by neither constructor here, so it stays 0 until something
     * outside these constructors sets it; createdAt likewise stays null.
     */
    long id;
    private Date createdAt;
    private String username;
    private String phone;
    /**
     * Set only by the public constructor; after the no-argument constructor it stays null unless
     * it is filled elsewhere.
     */
    private Account account;
    private List<Role> roles;

    /**
     * Leaves every field unset, so the mappers and injector come only from field injection and no
     * Account is built.
     */
    User() {
        super();
    }

    /**
     * Takes every collaborator explicitly rather than relying on field injection; roles is kept as
     * the given list, not copied.
     */
    public User(String username, String phone, SubjectMapper subjectMapper,
                InvestmentRequestMapper investmentRequestMapper, ContractMapper contractMapper,
                DepositRecordMapper depositRecordMapper, WithdrawRecordMapper withdrawRecordMapper,
                AccountMapper accountMapper, Injector injector, List<Role> roles) {
        this.username = username;
        this.phone = phone;
        this.subjectMapper = subjectMapper;
        this.investmentRequestMapper = investmentRequestMapper;
        this.contractMapper = contractMapper;
        this.depositRecordMapper = depositRecordMapper;
        this.withdrawRecordMapper = withdrawRecordMapper;
        this.accountMapper = accountMapper;
        this.injector = injector;
        this.roles = roles;

        // The Account is built last so it receives the mapper fields assigned above; building it
        // earlier would pass nulls.
        this.account = new Account(this,
                this.accountMapper, this.depositRecordMapper, this.withdrawRecordMapper);
    }

    /**
     * Create a subject for user to investment
     */
    public Subject apply(Subject subject) {
        // The subject row is written first, then Guice injects the subject's members, and only
        // after that are its status and agreements written, all through the same SubjectMapper.
        subjectMapper.save(subject);
        this.injector.injectMembers(subject);
        subjectMapper.saveStatus(subject);

        // One saveSubjectAgreement call per agreement; an empty agreement list writes nothing
        // beyond the subject and its status.
        for (SubjectAgreement subjectAgreement : subject.getAgreements()) {
            subjectMapper.saveSubjectAgreement(subject,
                    subjectAgreement);
        }

        return subject;
    }

    public long getId() {
        return id;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getUsername() {
        return username;
    }

    public String getPhone() {
        return phone;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * List all investment subjects created by this user
     *
     * @return list of {@link Subject}.
     */
    public List<Subject> getSubjects() {
        return subjectMapper.findSubjects(this);
    }

    /**
     * Get a subject by id. Only return subject that created by current user.
     *
     * @param id
     * @return {@link Subject}
     */
    public Subject findSubjectById(long id) {
        // A null from the mapper becomes MidasEntityNotFoundException, so callers never receive
        // null from this method or from the two contract lookups below.
        Subject subject = this.subjectMapper.findSubject(this, id);

        if (subject == null) {
            throw new MidasEntityNotFoundException();
        }

        return subject;
    }

    /**
     * Get a contract by Id. Only can find contract that signature by current user.
     *
     * @param contractId
     * @return {@link Contract}
     */
    public Contract findContractById(long contractId) {
        Contract contract = this.contractMapper.findContractByOwner(this, contractId);

        if (contract == null) {
            throw new MidasEntityNotFoundException();
        }

        return contract;
    }

    /**
     * Get all additional contracts signature by current user.
     *
     * @param range
     * @return list of {@link AdditionalContract}
     */
    public List<AdditionalContract> getAdditionalContracts(QueryRange range) {
        return this.contractMapper.findAdditionalContractsByInvestor(this, range);
    }

    /**
     * Uses the same investor key as getAdditionalContracts but takes no range, so it gives the
     * total behind that method's pages.
     */
    public long countAdditionalContracts() {
        return this.contractMapper.countAdditionalContractsByInvestor(this);
    }

    /**
     * Get an additiona contract by id.
     * Only contract signature by current user can be accessed.
     *
     * @param id
     * @return {@link AdditionalContract}
     */
    public AdditionalContract findAdditionalContractById(long id) {
        AdditionalContract additionalContract =
                this.contractMapper.findAdditionalContractByInvestor(this, id);

        if (additionalContract == null) {
            throw new MidasEntityNotFoundException();
        }

        return additionalContract;
    }

    public List<InvestmentRequest> getInvestmentRequests(QueryRange range) {
        return investmentRequestMapper.findInvestmentRequestsByInvestor(this, range);
    }

    public long countInvestmentRequests() {
        return investmentRequestMapper.countInvestmentRequests(this);
    }

    public List<Contract> getContracts(QueryRange range) {
        return contractMapper.findContractsByOwner(this, range);
    }

    public long countContracts() {
        return contractMapper.countContracts(this);
    }

    public List<Role> getRoles() {
        return roles;
    }
}
