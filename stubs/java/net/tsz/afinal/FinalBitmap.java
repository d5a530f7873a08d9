// Stand-in for the afinal library's FinalBitmap (not served by any registry): loads an image URL
// into an ImageView in the background.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;

public class FinalBitmap {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final FinalHttp http = new FinalHttp();

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public void display(final ImageView imageView, final String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		new Thread() {
			public void run() {
				try {
					byte[] data = FinalHttp.read(http.open(url).getInputStream());
					final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bitmap != null) {
						MAIN.post(new Runnable() {
							public void run() {
								imageView.setImageBitmap(bitmap);
							}
						});
					}
				} catch (IOException e) {
					// the view keeps its placeholder
				}
			}
		}.start();
	}
}
