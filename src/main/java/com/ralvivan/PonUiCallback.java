/*
 * Abstract callback that receives a final PonConfig result and PonUiValueBean updates for display.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.NewPonOpenApi;

public abstract class PonUiCallback {
    public abstract void onResult(final PonConfig extInfo);

    public abstract void onUiValue(final NewPonOpenApi.PonUiValueBean ponUiValueBean);

}
