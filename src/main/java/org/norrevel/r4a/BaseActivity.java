/*
 * Shared base for the app's screens. On creation it reports the screen to an analytics tracker. It
 * also gives subclasses helpers for top-of-screen snackbar messages, alert dialogs, one reusable
 * progress dialog and an optional asset font. Its lifecycle overrides apply to every screen:
 * onResume rewraps the current title in small HTML text, onPause hides the soft keyboard, and the
 * Up button finishes the activity. Both progress dialog helpers post their work through
 * runOnUiThread and share the single progressDialog field.
 */
package org.norrevel.r4a;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidadvance.topsnackbar.TSnackbar;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class BaseActivity extends AppCompatActivity {
    /**
     * Gate for every fix* method; while it is false, the default, they return without touching the
     * view.
     */
    boolean useFont = false;



    /**
     * Taken from the application object in onCreate, so it is null until BaseActivity.onCreate has
     * run for a subclass.
     */
    public Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);


        // getLocalClassName drops the package and replaceAll strips every "Activity", so
        // CalenderActivity is reported as "Calender", sent as the event action under category
        // "Action".
        String className = getLocalClassName().replaceAll("Activity", "");
        mTracker = ((R4AApplication) getApplication()).getDefaultTracker();

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Action")
                .setAction(className)
                .build());

    }

    public void showError(String error) {
        showError(error, getWindow().getDecorView().getRootView());


    }

    public void showMsg(String msg) {
        // The message gets two leading newlines and is shown on the window's root view with a
        // green background and white 50-pixel text that may wrap to 100 lines.
        TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView().getRootView(),
                "\n\n" + msg, TSnackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.WHITE);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.r4agreen));
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50);
        textView.setMaxLines(100);
        fixTextView(textView);
        snackbar.show();
    }

    public void showError(String error, View view) {
        // Same styling as showMsg but on red; the snackbar is always made on the window's root
        // view.
        TSnackbar snackbar = TSnackbar.make(getWindow().getDecorView().getRootView(),
                "\n\n" + error, TSnackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.WHITE);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Color.RED);
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        fixTextView(textView);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 50);
        textView.setMaxLines(100);
        snackbar.show();
    }


    public void fixTitle(String title) {
        // Wrapping the text in <small> renders the action bar title at a reduced size; onResume
        // calls this for every screen.
        getSupportActionBar().setTitle(Html.fromHtml("<small>" + title + "</small>"));
    }


    public void fixEditText(EditText editText) {

        if (!useFont)
            return;
        // A new Typeface is read from the assets on each call, not cached.
        editText.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/yahei.ttf"));

    }


    public void fixTextView(TextView textView) {

        if (!useFont)
            return;
        textView.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/yahei.ttf"));
    }

    public void fixBoldTextView(TextView textView) {

        if (!useFont)
            return;
        textView.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/yahei.ttf"));
    }


    public void fixButton(Button b) {

        if (!useFont)
            return;
        b.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/yahei.ttf"));

    }


    /**
     * Applies a font from the assets fonts folder to a span of text, affecting both measuring and
     * drawing.
     */
    public class TypefaceSpan extends MetricAffectingSpan {
        /**
         * An <code>LruCache</code> for previously loaded typefaces.
         */
        private LruCache<String, Typeface> sTypefaceCache =
                new LruCache<String, Typeface>(12);

        private Typeface mTypeface;

        /**
         * Load the {@link Typeface} from the assets' fonts folder, reusing a cached one when present.
         */
        public TypefaceSpan(Context context, String typefaceName) {
            mTypeface = sTypefaceCache.get(typefaceName);

            if (mTypeface == null) {
                mTypeface = Typeface.createFromAsset(context.getApplicationContext()
                        .getAssets(), String.format("fonts/%s", typefaceName));

                // Cache the loaded Typeface
                sTypefaceCache.put(typefaceName, mTypeface);
            }
        }

        @Override
        public void updateMeasureState(TextPaint p) {
            // Setting the typeface here and in updateDrawState keeps measured widths matching
            // drawn glyphs; the subpixel flag is ORed in so existing paint flags are kept.
            p.setTypeface(mTypeface);

            p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setTypeface(mTypeface);

            tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {

            // Up/Home finishes the screen, and the item is still passed to super, whose result is
            // returned.
            case android.R.id.home:
                finish();
                break;



        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Created on the first showProgressDialog and reused afterwards, so show and hide always act
     * on the same dialog.
     */
    ProgressDialog progressDialog;

    public void showProgressDialog(final String msg) {
        // Posting to the UI thread lets background code call this, since dialogs must be changed
        // on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                try {


                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(BaseActivity.this);
                    } else if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    // A null or empty msg falls back to the fixed text "Laden".
                    if (msg == null || msg.length() == 0) {
                        progressDialog.setMessage("Laden");
                    } else {
                        progressDialog.setMessage(msg);
                    }

                    // A finishing activity gets no new dialog window; any exception in this block
                    // is swallowed.
                    if (!isFinishing()) {
                        progressDialog.show();
                    }

                } catch (Exception ex) {

                }
            }
        });
    }

    public void hideProgressDialog() {
        // Checked before posting, so a call made while the activity is finishing does nothing.
        if (isFinishing())
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                try {
                    if (progressDialog != null) {

                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                } catch (Exception ex) {
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the small-text wrapping to whatever title the screen set, for example through
        // setTitle in a subclass's onCreate.
        fixTitle(getTitle().toString());
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden using the focused view's window token; with no focused view
        // nothing is done.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    public void showMessage(String msg) {


        // Modal dialog titled with the help string; setCancelable(false) blocks back and outside
        // taps, so only the ok button, whose listener is empty, closes it.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.help))
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })

                .show();
    }


    public void showMessage(String msg, String title) {


        // The title argument is appended after msg on a new line, while the dialog heading stays
        // the help string.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.help))
                .setMessage(msg + "\n" + title)
                .setCancelable(false)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })

                .show();
    }
}
