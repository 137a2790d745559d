/*
 * Implements an additional contract whose prepayment and overdue behaviour is supplied as
 * JavaScript source strings run by the Nashorn script engine instead of being coded in Java.
 * prepayment runs the repayment-plan policy and overdue runs the instalment-plan policy. Each call
 * uses a fresh engine whose global names are bound to the call's arguments, this object, its
 * contract, party and agreement, plus Java types the script can call. Any failure, from a missing
 * engine to a script error, surfaces as MidasParseRequestException, and payoff does nothing.
 */
package com.thoughtworks.midas.core.domain.contract;

import com.thoughtworks.midas.core.domain.exception.MidasParseRequestException;
import com.thoughtworks.midas.core.domain.subject.agreement.SubjectAgreement;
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

public class AgreementContract implements AdditionalContract {
    /**
     * Set either by injection or by the public constructor; only overdue reads it, exposing it to
     * the script under the name users.
     */
    @Inject
    UserRepository userRepository;
    private long id;
    private Date effectDate;
    /**
     * Script source evaluated by prepayment; instalmentPlanChangePolicy below is the one evaluated
     * by overdue.
     */
    private String repaymentPlanChangePolicy;
    private String instalmentPlanChangePolicy;
    private SubjectAgreement agreement;

    private Contract contract;
    private User party;

    /**
     * No-arg constructor leaves every field unset, so contract, party, agreement and both policies
     * stay null until something else fills them.
     */
    AgreementContract() {
    }

    public AgreementContract(Contract contract, User party, SubjectAgreement subjectAgreement, Date effectDate, String repaymentPlanChangePolicy, String instalmentPlanChangePolicy, UserRepository userRepository) {
        this.contract = contract;
        this.party = party;
        this.agreement = subjectAgreement;
        this.effectDate = effectDate;
        this.repaymentPlanChangePolicy = repaymentPlanChangePolicy;
        this.instalmentPlanChangePolicy = instalmentPlanChangePolicy;
        this.userRepository = userRepository;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public Date getEffectDate() {
        return effectDate;
    }

    @Override
    public Contract getContract() {
        return contract;
    }

    @Override
    public void prepayment(List<Instalment> pendingInstalments, SettlementPlanBuilder.InstalmentBuilder instalment) {
        try {
            // If no engine named nashorn is available, getEngineByName returns null, the next line
            // throws NullPointerException, and the catch below turns it into
            // MidasParseRequestException.
            ScriptEngine nashorn = new ScriptEngineManager().getEngineByName("nashorn");
            ScriptContext context = nashorn.getContext();
            Bindings bindings = new SimpleBindings();
            bindings.put("pendingInstalments", pendingInstalments);
            bindings.put("instalment", instalment);
            bindings.put("additionalContract", this);
            bindings.put("contract", contract);
            bindings.put("party", getParty());
            bindings.put("agreement", agreement);

            // Java.type turns each class name into a value the script can use to construct objects
            // or call statics, such as new BigDecimal(...) or MoneyHelper methods.
            bindings.put("BigDecimal", nashorn.eval("Java.type('java.math.BigDecimal');"));
            bindings.put("HALF_EVEN", RoundingMode.HALF_EVEN);
            bindings.put("MoneyHelper", nashorn.eval("Java.type('com.thoughtworks.midas.core.util.MoneyHelper');"));
            bindings.put("ParserHelper", nashorn.eval("Java.type('com.thoughtworks.midas.core.util.ParserHelper');"));
            bindings.put("Item", nashorn.eval("Java.type('com.thoughtworks.midas.core.domain.account.Item');"));
            bindings.put("Arrays", nashorn.eval("Java.type('java.util.Arrays');"));

            // Installs the bindings as the engine's global scope; this must come before evaluating
            // the policy, or the script would not see any of the names bound above.
            context.setBindings(bindings, ScriptContext.ENGINE_SCOPE);
            nashorn.eval(this.repaymentPlanChangePolicy);

        } catch (Exception e) {
            e.printStackTrace();
            throw new MidasParseRequestException();
        }
    }

    @Override
    public User getParty() {
        return party;
    }

    @Override
    public void overdue(SettlementPlan settlementPlan, SettlementPlanBuilder settlementPlanBuilder) {
        try {
            ScriptEngine nashorn = new ScriptEngineManager().getEngineByName("nashorn");
            ScriptContext context = nashorn.getContext();
            Bindings bindings = new SimpleBindings();
            bindings.put("settlementPlan", settlementPlan);
            bindings.put("settlementPlanBuilder", settlementPlanBuilder);
            bindings.put("additionalContract", this);
            bindings.put("contract", contract);
            bindings.put("party", getParty());
            bindings.put("users", userRepository);
            // Called eagerly, so a null agreement throws here before the script runs; the catch
            // reports it as MidasParseRequestException.
            bindings.put("subject", agreement.getSubject());
            bindings.put("agreement", agreement);

            bindings.put("BigDecimal", nashorn.eval("Java.type('java.math.BigDecimal');"));
            bindings.put("HALF_EVEN", RoundingMode.HALF_EVEN);
            bindings.put("MoneyHelper", nashorn.eval("Java.type('com.thoughtworks.midas.core.util.MoneyHelper');"));
            bindings.put("ParserHelper", nashorn.eval("Java.type('com.thoughtworks.midas.core.util.ParserHelper');"));
            bindings.put("Item", nashorn.eval("Java.type('com.thoughtworks.midas.core.domain.account.Item');"));
            bindings.put("Arrays", nashorn.eval("Java.type('java.util.Arrays');"));

            context.setBindings(bindings, ScriptContext.ENGINE_SCOPE);
            nashorn.eval(this.instalmentPlanChangePolicy);

        } catch (Exception e) {
            e.printStackTrace();
            throw new MidasParseRequestException();
        }

    }

    @Override
    public void payoff(SettlementPlan settlementPlan, SettlementPlanBuilder.InstalmentBuilder last) {
        return;
    }

    public SubjectAgreement getAgreement() {
        return agreement;
    }
}
