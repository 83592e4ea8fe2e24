// Stand-in for Toasty (com.github.GrenderG:Toasty, es.dmoral.toasty.Toasty): the library is
// published only on JitPack, a registry not reached here. Toasty styles a Toast per kind (error red,
// success green, info blue, with an icon); this replacement returns a plain Toast with the text, so
// show() works as the callers expect. The icon flag is taken and not drawn.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}
