/*
 * Callback whose success and error methods both do nothing, so any result delivered to it is
 * discarded.
 */
package cn.evledex.maillauncher.login;

import cn.evledex.maillauncher.callback.ResultCallback;

final class EmptyLoginCallback implements ResultCallback {
    @Override
    public void onSuccess(String result) {
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
    }
}
