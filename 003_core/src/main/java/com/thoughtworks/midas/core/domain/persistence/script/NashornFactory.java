/*
 * Builds domain objects by running stored JavaScript in a Nashorn engine. Each create call makes a
 * new engine, fills its engine scope with the injected repositories and a set of Java classes,
 * evaluates the script text in code, and then calls the script's global create function. No engine
 * state carries over between calls. The injected repositories must be in place before create runs,
 * because they are copied into the bindings on every call.
 */
package com.thoughtworks.midas.core.domain.persistence.script;

import com.thoughtworks.midas.core.domain.exception.MidasParseRequestException;
import com.thoughtworks.midas.core.domain.exception.MoneyNotPositiveException;
import com.thoughtworks.midas.core.domain.exception.SubjectParameterNotValidException;
import com.thoughtworks.midas.core.domain.subject.agreement.SubjectAgreementConfigurationRepository;
import com.thoughtworks.midas.core.domain.user.UserRepository;

import java.util.Map;

import javax.inject.Inject;
import javax.script.Bindings;
import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

public class NashornFactory implements Factory {
    @Inject private UserRepository userRepository;
    @Inject private FactoryRepository factoryRepository;
    @Inject private SubjectAgreementConfigurationRepository subjectAgreementConfigurationRepository;

    /**
     * Script source evaluated on every create call; it must define a global function named create,
     * or invokeFunction fails and the failure is wrapped as a parse error.
     */
    private String code;

    NashornFactory() {
    }

    @Override
    public Object create(Map json, Object... arguments) {
        try {
            // A fresh engine per call keeps one script's globals from leaking into the next call,
            // at the cost of re-binding and re-evaluating every time.
            ScriptEngine nashorn = bindingContext(new ScriptEngineManager().getEngineByName("nashorn"));

            nashorn.eval(code);
            Invocable invocable = (Invocable) nashorn;

            // The varargs array is passed as one value, so the script's create receives the JSON
            // map first and the whole arguments array as its second parameter.
            return invocable.invokeFunction("create", json, arguments);
        } catch (MoneyNotPositiveException | SubjectParameterNotValidException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            // initCause returns Throwable, so the cast restores the MidasParseRequestException
            // type; the original exception stays reachable as its cause.
            throw (MidasParseRequestException) new MidasParseRequestException().initCause(e);
        }
    }

    private ScriptEngine bindingContext(ScriptEngine scriptEngine) throws ScriptException {
        ScriptContext context = scriptEngine.getContext();
        Bindings bindings = new SimpleBindings();
        bindings.put("users", userRepository);
        bindings.put("factories", factoryRepository);
        bindings.put("agreementCodes", subjectAgreementConfigurationRepository);
        // Java.type is Nashorn's built-in class lookup; evaluating it yields a value the script
        // can use to construct the class or call its static methods, stored under a plain name.
        bindings.put("LoanRequest", scriptEngine.eval("Java.type(\"com.thoughtworks.midas.core.domain.subject.LoanRequest\")"));
        bindings.put("LoaneeInformation", scriptEngine.eval("Java.type(\"com.thoughtworks.midas.core.domain.subject.LoaneeInformation\")"));
        bindings.put("MoneyHelper", scriptEngine.eval("Java.type(\"com.thoughtworks.midas.core.util.MoneyHelper\")"));
        bindings.put("InvestmentPolicy", scriptEngine.eval("Java.type(\"com.thoughtworks.midas.core.domain.subject.InvestmentPolicy\")"));
        bindings.put("NashornSubjectAgreement", scriptEngine.eval("Java.type(\"com.thoughtworks.midas.core.domain.subject.agreement.NashornSubjectAgreement\")"));
        bindings.put("SubjectParameterNotValidException", scriptEngine.eval("Java.type(\"com.thoughtworks.midas.core.domain.exception.SubjectParameterNotValidException\")"));
        bindings.put("JsonHelper", scriptEngine.eval("Java.type(\"com.thoughtworks.midas.core.util.JsonHelper\")"));
        bindings.put("ParserHelper", scriptEngine.eval("Java.type(\"com.thoughtworks.midas.core.util.ParserHelper\")"));
        bindings.put("ValidationHelper", scriptEngine.eval("Java.type(\"com.thoughtworks.midas.core.util.ValidationHelper\")"));
        // The type lookups above run against the engine's existing context; only after all of them
        // finish are the new bindings installed as engine scope, which is what the script
        // evaluated in create sees.
        context.setBindings(bindings, ScriptContext.ENGINE_SCOPE);

        return scriptEngine;
    }
}
