/*
 * Bridges Java to a JavaScript runtime through the inherited executor: a serialized JSON string is
 * parsed, passed to the script function calculon.AssessmentState.fromJSON, and the Rhino
 * Scriptable it returns is wrapped as an AssessmentState. A static field holds the shared engine,
 * and getSharedInstance fails fast while that field is still null.
 */
package com.landeto.avalonSdk.calculon;

import com.bellavel.androidjsexecutorlib.core.executor.AbstractJsExecutor;
import com.bellavel.androidjsexecutorlib.core.executor.JsExecutorProvider;
import com.landeto.avalonSdk.models.assessmentState.AssessmentState;
import com.landeto.avalonSdk.models.assessmentState.JSAssessmentState;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Scriptable;

public final class CalculonEngine extends AbstractJsExecutor {
   public static CalculonEngine sharedInstance;

   public CalculonEngine(JsExecutorProvider scriptExecutorProvider) {
      super(scriptExecutorProvider);
   }

   public static CalculonEngine getSharedInstance() {
      // Reading the field into a local once means the null check and the return see the same
      // value.
      CalculonEngine instance = sharedInstance;
      if (instance == null) {
         throw new RuntimeException("CalculonEngine singleton not initialized. Was CalculonEngine.initSingleton() called before accessing the shared instance?");
      }

      return instance;
   }

   public final AssessmentState createAssessmentState(String serializedState) {
      try {
         // new JSONObject throws JSONException on malformed input, which the catch below turns
         // into a null result.
         Object obj = this.callJavaScriptFunction("calculon.AssessmentState.fromJSON", new Object[] {new JSONObject(serializedState)});
         // Any other result, including null, is logged and yields null, so callers must handle a
         // null state.
         if (obj instanceof Scriptable) {
            return JSAssessmentState.getInstance((Scriptable)obj);
         } else {
            StringBuilder messageBuilder = new StringBuilder("Wrong return type from createAssessmentState: ");
            String returnedValue;
            if (obj != null) {
               returnedValue = obj.toString();
            } else {
               returnedValue = null;
            }

            String message = messageBuilder.append(returnedValue).toString();
            LogInstrumentation.e("b", message);
            return null;
         }
      } catch (JSONException exception) {
         exception.printStackTrace();
         return null;
      }
   }
}
