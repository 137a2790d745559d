/*
 * Holds a scripted agreement made of JavaScript sources for validation and signing, which run on
 * the Nashorn engine with Java objects exposed as script globals. The constructor runs the
 * validation script at once. sign runs the signing script and then wraps the contract in an
 * AgreementContract that carries the prepayment and overdue scripts. Each run builds a fresh
 * engine and bindings, so scripts share no state except through this object and the objects passed
 * in.
 */
package com.thoughtworks.midas.core.domain.subject.agreement;

import com.thoughtworks.midas.core.domain.contract.AdditionalContract;
import com.thoughtworks.midas.core.domain.contract.AgreementContract;
import com.thoughtworks.midas.core.domain.contract.Contract;
import com.thoughtworks.midas.core.domain.contract.SettlementPlanBuilder;
import com.thoughtworks.midas.core.domain.exception.MidasParseRequestException;
import com.thoughtworks.midas.core.domain.subject.InvestmentRequest;
import com.thoughtworks.midas.core.domain.subject.Subject;
import com.thoughtworks.midas.core.domain.user.User;
import com.thoughtworks.midas.core.domain.user.UserRepository;

import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.SimpleBindings;

public class NashornSubjectAgreement implements SubjectAgreement {
    @Inject
    private UserRepository userRepository;

    long id;
    private Subject subject;
    private User party;
    private String type;
    private String code;
    private String config;
    private String prepaymentCode;
    private String overdueCode;
    private String validateCode;

    NashornSubjectAgreement() { }

    public NashornSubjectAgreement(User party,
                                   String type, String code, String prepaymentCode,
                                   String overdueCode, String validateCode, String config) {
        this.party = party;
        this.type = type;
        this.code = code;
        this.prepaymentCode = prepaymentCode;
        this.overdueCode = overdueCode;
        this.validateCode = validateCode;
        this.config = config;

        // Validation runs eagerly, so a failing or unparsable validation script makes construction
        // throw MidasParseRequestException.
        validate();
    }

    private void validate() {
        try {
            // A new engine is built on every call. If no engine named nashorn is registered,
            // getEngineByName returns null, and the resulting exception is wrapped below like any
            // script error.
            ScriptEngine nashorn = new ScriptEngineManager().getEngineByName("nashorn");
            ScriptContext context = nashorn.getContext();
            Bindings bindings = new SimpleBindings();

            bindings.put("users", userRepository);
            bindings.put("agreement", this);
            bindings.put("subject", subject);
            // Java.type exposes these classes to the script by name, so it can call their static
            // helpers and throw AgreementNotValidException directly.
            bindings.put("ParserHelper", nashorn.eval("Java.type('com.thoughtworks.midas.core.util.ParserHelper')"));
            bindings.put("BigDecimal", nashorn.eval("Java.type('java.math.BigDecimal')"));
            bindings.put("AgreementNotValidException",
                nashorn.eval("Java.type('com.thoughtworks.midas.core.domain.exception.AgreementNotValidException')"));
            bindings.put("ValidationHelper",
                    nashorn.eval("Java.type(\"com.thoughtworks.midas.core.util.ValidationHelper\")"));
            // These bindings become the script's top-level variables, so the script sees only
            // these names besides the engine built-ins.
            context.setBindings(bindings, ScriptContext.ENGINE_SCOPE);

            // The script's return value is ignored; only a thrown exception counts as a failed
            // validation.
            nashorn.eval(validateCode);
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, including an AgreementNotValidException thrown on purpose by the
            // script, is printed and rethrown as MidasParseRequestException with the original as
            // its cause.
            throw (MidasParseRequestException) new MidasParseRequestException().initCause(e);
        }
    }

    @Override
    public AdditionalContract sign(Contract contract, Subject subject, Date effectDate, SettlementPlanBuilder repaymentPlanBuilder, SettlementPlanBuilder grantPlanBuilder) {
        try {
            ScriptEngine nashorn = new ScriptEngineManager().getEngineByName("nashorn");
            ScriptContext context = nashorn.getContext();
            Bindings bindings = new SimpleBindings();

            // These requests come from the contract's own subject, which need not be the subject
            // argument; the script receives both.
            List<InvestmentRequest> investmentRequests = contract.getSubject().getInvestmentRequests();

            bindings.put("users", userRepository);
            bindings.put("repaymentPlanBuilder", repaymentPlanBuilder);
            bindings.put("grantPlanBuilder", grantPlanBuilder);
            bindings.put("effectDate", effectDate);
            bindings.put("agreement", this);
            bindings.put("subject", subject);
            bindings.put("contract", contract);
            bindings.put("investmentRequests", investmentRequests);
            // The rounding mode and Java types below let the signing script do decimal arithmetic
            // without imports.
            bindings.put("HALF_EVEN", RoundingMode.HALF_EVEN);
            bindings.put("Arrays", nashorn.eval("Java.type('java.util.Arrays')"));
            bindings.put("ParserHelper", nashorn.eval("Java.type('com.thoughtworks.midas.core.util.ParserHelper')"));
            bindings.put("Item", nashorn.eval("Java.type('com.thoughtworks.midas.core.domain.account.Item')"));
            bindings.put("BigDecimal", nashorn.eval("Java.type('java.math.BigDecimal')"));

            // The subject is stored before the script runs, so a script calling
            // agreement.getSubject() sees this subject. Afterwards getSubject returns the most
            // recently signed subject.
            this.subject = subject;

            context.setBindings(bindings, ScriptContext.ENGINE_SCOPE);

            // The return value is discarded, so any effect the script has must come through the
            // bound objects.
            nashorn.eval(code);

            // Construction sits inside the try, so its failures are wrapped the same way.
            return new AgreementContract(contract, party, this, effectDate, prepaymentCode, overdueCode, userRepository);

        } catch (Exception e) {
            e.printStackTrace();
            throw (MidasParseRequestException) new MidasParseRequestException().initCause(e);
        }
    }

    /**
     * Neither constructor sets this field; it holds the subject from the latest sign call.
     */
    @Override
    public Subject getSubject() {
        return subject;
    }

    @Override
    public User getParty() {
        return party;
    }

    public String getCode() {
        return code;
    }

    public String getConfig() {
        return config;
    }

    public String getType() {
        return type;
    }
}
