-- Midas seed data: the users, roles and features that the code looks up by name.
INSERT INTO roles (name) VALUES ('ADMIN'), ('TRUSTED_ACCOUNT_PARTY');

-- tail takes rounding differences; platform is the party of the agreements and the overdue advance party
INSERT INTO users (username, phone) VALUES
    ('tail', NULL), ('admin', NULL), ('payment_gateway', NULL), ('platform', NULL);
INSERT INTO accounts (user_id) SELECT id FROM users;

INSERT INTO user_roles (user_id, role_id)
    SELECT u.id, r.id FROM users u JOIN roles r
    ON (u.username = 'admin' AND r.name = 'ADMIN') OR (u.username = 'payment_gateway' AND r.name = 'TRUSTED_ACCOUNT_PARTY');

INSERT INTO features (name) VALUES ('GET_ALL_USERS');
INSERT INTO feature_roles (feature_id, role_id)
    SELECT f.id, r.id FROM features f JOIN roles r ON f.name = 'GET_ALL_USERS' AND r.name = 'ADMIN';

-- Factories (JavaScript run by NashornFactory, function create(json, arguments))
INSERT INTO factories (type, code) VALUES ('P2P_LOAN', '
// builds a LoanRequest of the owner arguments[0] from the request body
function create(json, args) {
    var policy = json.instalmentPolicy;
    if (policy.type != "MATCHING_INTEREST" || !(policy.numberOfInstalments >= 1) || !ValidationHelper.isValidRate(policy.annualRate)) {
        throw new SubjectParameterNotValidException();
    }
    var ArrayList = Java.type("java.util.ArrayList");
    var MatchingInterestInstalmentPolicy = Java.type("com.thoughtworks.midas.core.domain.subject.instalment.policy.MatchingInterestInstalmentPolicy");
    var agreements = new ArrayList();
    var requested = json.agreements || new ArrayList();
    for (var i = 0; i < requested.size(); i++) {
        var type = requested.get(i).type;
        agreements.add(new NashornSubjectAgreement(agreementCodes.findPartyByType(type), type,
            agreementCodes.findByTypeAndOperation(type, "SIGN"), agreementCodes.findByTypeAndOperation(type, "PREPAYMENT"),
            agreementCodes.findByTypeAndOperation(type, "OVERDUE"), agreementCodes.findByTypeAndOperation(type, "VALIDATE"),
            JsonHelper.toJson(requested.get(i).config)));
    }
    return new LoanRequest(args[0], MoneyHelper.parsePositiveMoney(json.amount), null,
        new InvestmentPolicy(MoneyHelper.parsePositiveMoney(json.investmentPolicy.minimumInvestmentAmount),
            MoneyHelper.parsePositiveMoney(json.investmentPolicy.stepInvestmentAmount)),
        new MatchingInterestInstalmentPolicy(policy.numberOfInstalments, ParserHelper.parseBigDecimal(policy.annualRate)),
        agreements, json.title, new LoaneeInformation(JsonHelper.toJson(json.loaneeInformation)), JsonHelper.toJson(json.config));
}'), ('LOAN_REQUEST_REQUEST_PREPAYMENT_FACTORY', '
// arguments: contract, accountMapper, contractMapper, instalmentMapper, repaymentChangeRequestMapper, userRepository, repaymentPlan
function create(json, args) {
    var PrepaymentChangeRequest = Java.type("com.thoughtworks.midas.core.domain.contract.PrepaymentChangeRequest");
    return new PrepaymentChangeRequest(args[0], args[1], args[2], args[3], args[4], args[5]);
}');

-- Agreement SERVICE_FEE: the platform charges the borrower config.rate of the loan amount at the grant
INSERT INTO agreement_parties (type, user_id) SELECT 'SERVICE_FEE', id FROM users WHERE username = 'platform';
INSERT INTO agreement_codes (type, operation, code) VALUES
    ('SERVICE_FEE', 'VALIDATE', '
var config = JSON.parse(agreement.getConfig());
if (config.rate === undefined || !ValidationHelper.isValidRate(config.rate)) {
    throw new AgreementNotValidException();
}'),
    ('SERVICE_FEE', 'SIGN', '
var fee = subject.getAmount().multipliedBy(ParserHelper.parseBigDecimal(JSON.parse(agreement.getConfig()).rate), HALF_EVEN);
grantPlanBuilder.instalment(1).receiveAmountFromAccount(agreement.getParty().getAccount(), contract.getOwner().getAccount(),
    Arrays.asList(new Item(fee, "SERVICE_FEE")));'),
    ('SERVICE_FEE', 'PREPAYMENT', '// charged once, at the grant: nothing to add to the prepayment'),
    ('SERVICE_FEE', 'OVERDUE', '// charged once, at the grant: nothing to add to the overdue plan');
