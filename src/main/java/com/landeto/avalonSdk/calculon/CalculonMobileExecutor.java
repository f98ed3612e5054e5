/*
 * Points the resource script executor at raw resources: calculon_mobile as the main script and
 * calculon_supplementary as the one supplementary script.
 */
package com.landeto.avalonSdk.calculon;

import android.content.Context;

import com.bellavel.androidjsexecutorlib.core.executor.ResourceScriptExecutor;
import com.landeto.avalonSdk.R;

public final class CalculonMobileExecutor extends ResourceScriptExecutor {
   public CalculonMobileExecutor(Context context, String staticAssetBasePath) {
      super(context, staticAssetBasePath);
   }

   @Override
   public final int getJSResource() {
      return R.raw.calculon_mobile;
   }

   @Override
   public final int[] getSupplementaryJSResources() {
      return new int[] {R.raw.calculon_supplementary};
   }
}
