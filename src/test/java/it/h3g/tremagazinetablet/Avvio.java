/*
 * Demonstration run rather than a check: it opens the newsstand, waits until every gallery cell
 * shows an image, then prints the visible texts and saves a PNG of the window. It fails only when
 * apriEdicola or aspetta times out, or when the file cannot be written.
 */
package it.h3g.tremagazinetablet;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (mvn -q test -Dtest=Avvio): the app launched as a launcher would, against the stand-in
 * servers, on a tablet in landscape. It prints the newsstand's texts and writes its screenshot to
 * target/edicola.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xlarge-land")
public class Avvio {

	@Rule
	public final Ambiente.Server server = new Ambiente.Server();

	@Test
	public void avvia() throws Exception {
		EdicolaActivity edicola = Ambiente.apriEdicola().get();
		final ViewGroup galleria = (ViewGroup) edicola.findViewById(R.id.edicola_galleria);
		Ambiente.aspetta(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			// A gallery with no children passes at once, because the loop finds nothing missing.
			for (int i = 0; i < galleria.getChildCount(); i++) {
				if (((ImageView) galleria.getChildAt(i)).getDrawable() == null) {
					return false;
				}
			}
			return true;
		});
		View schermo = edicola.getWindow().getDecorView();
		System.out.println("Edicola aperta:");
		stampaTesti(schermo);
		// The bitmap takes the decor view's laid-out size; the NATIVE graphics mode makes the draw
		// produce real pixels.
		Bitmap immagine = Bitmap.createBitmap(schermo.getWidth(), schermo.getHeight(), Bitmap.Config.ARGB_8888);
		schermo.draw(new Canvas(immagine));
		// A relative path: target/ must exist under the working directory, or FileOutputStream
		// throws FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/edicola.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			immagine.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Schermata: target/edicola.png");
	}

	private static void stampaTesti(View v) {
		// isShown skips text inside hidden branches and empty texts are left out, but the
		// recursion below still visits every child.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				stampaTesti(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
