// Stand-in for the afinal library's AjaxCallBack (not served by any registry): callbacks of an
// asynchronous request, delivered on the main thread by FinalHttp.
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
