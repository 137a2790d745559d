-- Midas schema (MySQL / MariaDB). Money columns hold CNY amounts.
DROP TABLE IF EXISTS repayment_change_requests, instalment_transactions, account_receivable_items,
    account_receivables, account_payable_items, account_payables, instalments, repayment_plan_histories,
    settlement_plans, additional_contracts, contracts, investment_request_status_histories,
    investment_requests, subject_agreements, subject_status_histories, subjects, agreement_parties,
    agreement_codes, factories, withdraw_records, deposit_records, transaction_histories, accounts,
    feature_roles, features, user_roles, roles, users;

CREATE TABLE users (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    username VARCHAR(64) NOT NULL UNIQUE,
    phone VARCHAR(32),
    created_at DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE roles (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64) NOT NULL UNIQUE
);

CREATE TABLE user_roles (
    user_id BIGINT NOT NULL,
    role_id BIGINT NOT NULL,
    PRIMARY KEY (user_id, role_id)
);

CREATE TABLE features (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64) NOT NULL UNIQUE
);

CREATE TABLE feature_roles (
    feature_id BIGINT NOT NULL,
    role_id BIGINT NOT NULL,
    PRIMARY KEY (feature_id, role_id)
);

CREATE TABLE accounts (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_id BIGINT NOT NULL UNIQUE,
    balance DECIMAL(19, 2) NOT NULL DEFAULT 0,
    frozen DECIMAL(19, 2) NOT NULL DEFAULT 0,
    created_at DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE transaction_histories (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    account_id BIGINT NOT NULL,
    counter_party_id BIGINT,
    amount DECIMAL(19, 2) NOT NULL,
    type VARCHAR(32) NOT NULL,
    created_at DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    KEY (account_id)
);

CREATE TABLE deposit_records (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    account_id BIGINT NOT NULL,
    amount DECIMAL(19, 2) NOT NULL,
    status VARCHAR(32) NOT NULL,
    created_at DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE withdraw_records (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    account_id BIGINT NOT NULL,
    amount DECIMAL(19, 2) NOT NULL,
    status VARCHAR(32) NOT NULL,
    created_at DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- JavaScript factories run by NashornFactory
CREATE TABLE factories (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    type VARCHAR(64) NOT NULL UNIQUE,
    code TEXT NOT NULL
);

-- JavaScript of each agreement type and operation (SIGN, PREPAYMENT, OVERDUE, VALIDATE)
CREATE TABLE agreement_codes (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    type VARCHAR(64) NOT NULL,
    operation VARCHAR(32) NOT NULL,
    catalog VARCHAR(64),
    instalment_policy VARCHAR(64),
    code TEXT NOT NULL
);

CREATE TABLE agreement_parties (
    type VARCHAR(64) PRIMARY KEY,
    user_id BIGINT NOT NULL
);

CREATE TABLE subjects (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    owner_id BIGINT NOT NULL,
    type VARCHAR(32) NOT NULL,
    title VARCHAR(255),
    amount DECIMAL(19, 2) NOT NULL,
    current_investment_amount DECIMAL(19, 2) NOT NULL,
    status VARCHAR(32) NOT NULL,
    minimum_investment_amount DECIMAL(19, 2) NOT NULL,
    step_investment_amount DECIMAL(19, 2) NOT NULL,
    number_of_instalments INT NOT NULL,
    annual_rate DECIMAL(10, 6) NOT NULL,
    loanee_information TEXT,
    overdue_policy TEXT,
    config TEXT,
    created_at DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    KEY (owner_id),
    KEY (status)
);

CREATE TABLE subject_status_histories (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    subject_id BIGINT NOT NULL,
    status VARCHAR(32) NOT NULL,
    created_at DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE subject_agreements (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    subject_id BIGINT NOT NULL,
    party_id BIGINT,
    type VARCHAR(64) NOT NULL,
    code TEXT,
    prepayment_code TEXT,
    overdue_code TEXT,
    validate_code TEXT,
    config TEXT
);

CREATE TABLE investment_requests (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    subject_id BIGINT NOT NULL,
    investor_id BIGINT NOT NULL,
    investment_amount DECIMAL(19, 2) NOT NULL,
    status VARCHAR(32) NOT NULL,
    frozen_history_id BIGINT,
    fail_history_id BIGINT,
    created_at DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    KEY (subject_id),
    KEY (investor_id)
);

CREATE TABLE investment_request_status_histories (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    investment_request_id BIGINT NOT NULL,
    status VARCHAR(32) NOT NULL,
    created_at DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE contracts (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    subject_id BIGINT NOT NULL,
    effect_date DATETIME NOT NULL,
    repayment_plan_id BIGINT,
    grant_plan_id BIGINT,
    created_at DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- INVESTMENT rows are InvestmentContracts, AGREEMENT rows AgreementContracts
CREATE TABLE additional_contracts (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    contract_id BIGINT NOT NULL,
    type VARCHAR(32) NOT NULL,
    investment_request_id BIGINT,
    subject_agreement_id BIGINT,
    party_id BIGINT,
    effect_date DATETIME NOT NULL,
    repayment_plan_change_policy TEXT,
    instalment_plan_change_policy TEXT,
    KEY (contract_id)
);

CREATE TABLE settlement_plans (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    contract_id BIGINT NOT NULL,
    created_at DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE repayment_plan_histories (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    contract_id BIGINT NOT NULL,
    settlement_plan_id BIGINT NOT NULL
);

CREATE TABLE instalments (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    settlement_plan_id BIGINT NOT NULL,
    instalment_number INT NOT NULL,
    effected_date DATETIME NOT NULL,
    settlement_date DATETIME NOT NULL,
    status VARCHAR(32) NOT NULL,
    primary_account_id BIGINT NOT NULL,
    created_at DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    KEY (settlement_plan_id)
);

CREATE TABLE account_payables (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    account_id BIGINT NOT NULL,
    counter_party_id BIGINT NOT NULL,
    amount DECIMAL(19, 2) NOT NULL,
    settlement_date DATETIME NOT NULL,
    status VARCHAR(32) NOT NULL,
    transaction_history_id BIGINT,
    counteract_at DATETIME,
    created_at DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    KEY (account_id)
);

CREATE TABLE account_payable_items (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    account_payable_id BIGINT NOT NULL,
    type VARCHAR(64) NOT NULL,
    amount DECIMAL(19, 2) NOT NULL,
    KEY (account_payable_id)
);

CREATE TABLE account_receivables (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    account_id BIGINT NOT NULL,
    counter_party_id BIGINT NOT NULL,
    amount DECIMAL(19, 2) NOT NULL,
    settlement_date DATETIME NOT NULL,
    status VARCHAR(32) NOT NULL,
    transaction_history_id BIGINT,
    counteract_at DATETIME,
    created_at DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    KEY (account_id)
);

CREATE TABLE account_receivable_items (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    account_receivable_id BIGINT NOT NULL,
    type VARCHAR(64) NOT NULL,
    amount DECIMAL(19, 2) NOT NULL,
    KEY (account_receivable_id)
);

-- advanced = 1: an advanced transaction of the instalment
CREATE TABLE instalment_transactions (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    instalment_id BIGINT NOT NULL,
    account_payable_id BIGINT NOT NULL,
    account_receivable_id BIGINT NOT NULL,
    advanced BOOLEAN NOT NULL,
    KEY (instalment_id)
);

CREATE TABLE repayment_change_requests (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    contract_id BIGINT NOT NULL,
    type VARCHAR(32) NOT NULL,
    status VARCHAR(32) NOT NULL,
    approved_at DATETIME,
    rejected_at DATETIME,
    created_at DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    KEY (contract_id)
);
