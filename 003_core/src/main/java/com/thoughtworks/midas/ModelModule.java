/*
 * Guice module that sets up MyBatis for one named environment: its properties become named
 * bindings the pooled data source reads, session rules fix how columns, keys, caching and Money
 * map, and every domain class and mapper is registered before each repository interface is bound
 * to its implementation. All of it runs in initialize when Guice builds the injector;
 * MyBatisModule then provides the SqlSessionManager that the open-session-in-view filters drive.
 */
package com.thoughtworks.midas;

import com.google.inject.name.Names;
import com.thoughtworks.midas.core.domain.Feature;
import com.thoughtworks.midas.core.domain.Role;
import com.thoughtworks.midas.core.domain.account.Account;
import com.thoughtworks.midas.core.domain.account.AccountPayable;
import com.thoughtworks.midas.core.domain.account.AccountReceivable;
import com.thoughtworks.midas.core.domain.account.DepositRequest;
import com.thoughtworks.midas.core.domain.account.Item;
import com.thoughtworks.midas.core.domain.account.WithdrawRequest;
import com.thoughtworks.midas.core.domain.account.history.TransactionHistory;
import com.thoughtworks.midas.core.domain.contract.AgreementContract;
import com.thoughtworks.midas.core.domain.contract.Instalment;
import com.thoughtworks.midas.core.domain.contract.InvestmentContract;
import com.thoughtworks.midas.core.domain.contract.LoanContract;
import com.thoughtworks.midas.core.domain.contract.PrepaymentChangeRequest;
import com.thoughtworks.midas.core.domain.contract.SettlementPlan;
import com.thoughtworks.midas.core.domain.contract.Transaction;
import com.thoughtworks.midas.core.domain.persistence.AccountMapper;
import com.thoughtworks.midas.core.domain.persistence.ContractMapper;
import com.thoughtworks.midas.core.domain.persistence.DepositRecordMapper;
import com.thoughtworks.midas.core.domain.persistence.FactoryMapper;
import com.thoughtworks.midas.core.domain.persistence.InstalmentMapper;
import com.thoughtworks.midas.core.domain.persistence.InvestmentRequestMapper;
import com.thoughtworks.midas.core.domain.persistence.RepaymentChangeRequestMapper;
import com.thoughtworks.midas.core.domain.persistence.SubjectAgreementConfigurationMapper;
import com.thoughtworks.midas.core.domain.persistence.SubjectMapper;
import com.thoughtworks.midas.core.domain.persistence.UserMapper;
import com.thoughtworks.midas.core.domain.persistence.UserRoleMapper;
import com.thoughtworks.midas.core.domain.persistence.WithdrawRecordMapper;
import com.thoughtworks.midas.core.domain.persistence.script.FactoryRepository;
import com.thoughtworks.midas.core.domain.persistence.script.MyBatisFactoryRepository;
import com.thoughtworks.midas.core.domain.persistence.script.NashornFactory;
import com.thoughtworks.midas.core.domain.subject.InvestmentRequest;
import com.thoughtworks.midas.core.domain.subject.LoanRequest;
import com.thoughtworks.midas.core.domain.subject.SubjectRepository;
import com.thoughtworks.midas.core.domain.subject.agreement.MyBatisSubjectAgreementConfigurationRepository;
import com.thoughtworks.midas.core.domain.subject.agreement.NashornSubjectAgreement;
import com.thoughtworks.midas.core.domain.subject.agreement.SubjectAgreementConfigurationRepository;
import com.thoughtworks.midas.core.domain.subject.instalment.policy.MatchingInterestInstalmentPolicy;
import com.thoughtworks.midas.core.domain.subject.mybatis.MyBatisSubjectRepository;
import com.thoughtworks.midas.core.domain.user.User;
import com.thoughtworks.midas.core.domain.user.UserRepository;
import com.thoughtworks.midas.core.domain.user.mybatis.MyBatisUserRepository;
import com.thoughtworks.midas.core.persistence.ContractRepository;
import com.thoughtworks.midas.core.persistence.FeatureMapper;
import com.thoughtworks.midas.core.persistence.FeatureRepository;
import com.thoughtworks.midas.core.persistence.GuiceObjectFactory;
import com.thoughtworks.midas.core.persistence.MidasContractRepository;
import com.thoughtworks.midas.core.persistence.MidasFeatureRepository;
import com.thoughtworks.midas.core.persistence.MidasUserRoleRepository;
import com.thoughtworks.midas.core.persistence.MoneyTypeHandler;
import com.thoughtworks.midas.core.persistence.MybatisRepaymentChangeRequestRepository;
import com.thoughtworks.midas.core.persistence.RepaymentChangeRequestRepository;
import com.thoughtworks.midas.core.persistence.UserRoleRepository;

import java.util.Arrays;

import org.apache.ibatis.session.LocalCacheScope;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.joda.money.Money;
import org.mybatis.guice.MyBatisModule;
import org.mybatis.guice.datasource.builtin.PooledDataSourceProvider;

import static com.thoughtworks.midas.scheduler.PropertiesLoader.loadProperties;

/**
 * MyBatis on the database that {@code env} names ("dev:mysql" reads dev-mysql.properties),
 * every mapper, and the repositories.
 */
public class ModelModule extends MyBatisModule {
    /**
     * Serves both as the MyBatis environment id and to pick the properties file.
     */
    private final String env;

    public ModelModule(String env) {
        this.env = env;
    }

    @Override
    protected void initialize() {
        environmentId(env);
        // Each property becomes a @Named constant; PooledDataSourceProvider takes its JDBC
        // settings from these, so a required key missing from the file fails injector creation.
        Names.bindProperties(binder(), loadProperties(env.replace(':', '-') + ".properties"));
        // Connections come from a pool and are reused across sessions.
        bindDataSourceProviderType(PooledDataSourceProvider.class);
        // Commit and rollback go straight to the JDBC connection, so the response filter's commit
        // or rollback decides what is stored.
        bindTransactionFactoryType(JdbcTransactionFactory.class);
        // MyBatis builds result objects through GuiceObjectFactory instead of its default factory.
        bindObjectFactoryType(GuiceObjectFactory.class);
        // A column such as created_at fills a property createdAt with no explicit mapping.
        mapUnderscoreToCamelCase(true);
        // Keys the database generates on insert are written back into the inserted object.
        useGeneratedKeys(true);
        // The session cache is cleared after each statement, so a select repeated within one
        // request queries the database again instead of returning the earlier result.
        localCacheScope(LocalCacheScope.STATEMENT);
        // Every Money parameter and result column goes through MoneyTypeHandler.
        handleType(Money.class).with(MoneyTypeHandler.class);

        // Each class is aliased by its simple name, so mapper XML can say LoanRequest instead of
        // the full class name; two classes sharing a simple name would clash.
        Arrays.asList(User.class, Role.class, Feature.class, Account.class, TransactionHistory.class,
                DepositRequest.class, WithdrawRequest.class, AccountPayable.class, AccountReceivable.class,
                Item.class, NashornFactory.class, LoanRequest.class, MatchingInterestInstalmentPolicy.class,
                NashornSubjectAgreement.class, InvestmentRequest.class,
                LoanContract.class, InvestmentContract.class, AgreementContract.class, SettlementPlan.class,
                Instalment.class, Transaction.class, PrepaymentChangeRequest.class)
                .forEach(this::addSimpleAlias);

        // Registers each mapper interface with MyBatis and makes it injectable.
        Arrays.asList(UserMapper.class, UserRoleMapper.class, FeatureMapper.class, AccountMapper.class,
                DepositRecordMapper.class, WithdrawRecordMapper.class, FactoryMapper.class,
                SubjectAgreementConfigurationMapper.class, SubjectMapper.class, InvestmentRequestMapper.class,
                ContractMapper.class, InstalmentMapper.class, RepaymentChangeRequestMapper.class)
                .forEach(this::addMapperClass);

        // Callers inject the interfaces; changing a binding here changes the implementation at
        // every injection point.
        bind(UserRepository.class).to(MyBatisUserRepository.class);
        bind(SubjectRepository.class).to(MyBatisSubjectRepository.class);
        bind(FactoryRepository.class).to(MyBatisFactoryRepository.class);
        bind(SubjectAgreementConfigurationRepository.class).to(MyBatisSubjectAgreementConfigurationRepository.class);
        bind(RepaymentChangeRequestRepository.class).to(MybatisRepaymentChangeRequestRepository.class);
        bind(FeatureRepository.class).to(MidasFeatureRepository.class);
        bind(UserRoleRepository.class).to(MidasUserRoleRepository.class);
        bind(ContractRepository.class).to(MidasContractRepository.class);
    }
}
