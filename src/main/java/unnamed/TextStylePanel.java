/*
 * Builds a text-styling panel whose entries make calls back into the hosting activity; the panel
 * itself keeps no record of which sticker, font or colour is selected. createView fills the font
 * row first and then the colour row, and addFont depends on fontLayout already being set. Each
 * entry stores its own Typeface together with the path string the sticker keeps, so choosing an
 * entry hands over both of them.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalix.moviemaker.images.editpack.PhotoEditorActivity;

import java.io.IOException;

/**
 * Text panel of the photo editor: a font row (the default typeface plus every font file under
 * assets/fonts) and a colour row restyle the selected sticker through
 * PhotoEditorActivity.applyFont and setTextColor; done stores the stickers with commitTexts and
 * closes the panel. The context must be that activity.
 */
public class TextStylePanel {

    static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA};
    /**
     * This folder is relative to the app's assets. The same string also prefixes each stored font
     * path.
     */
    static final String FONT_FOLDER = "fonts";

    Context context;
    LayoutInflater inflater;
    LinearLayout fontLayout;
    LinearLayout colorLayout;

    View.OnClickListener doneClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            ((PhotoEditorActivity) context).commitTexts();
        }
    };

    public TextStylePanel(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressLint("InflateParams")
    public View createView() {
        View rootView = inflater.inflate(R.layout.panel_text_style, null);

        // fontLayout has to be assigned before the first addFont call, because addFont adds its
        // entry to this layout.
        fontLayout = (LinearLayout) rootView.findViewById(R.id.text_fonts);
        // The font path is what the sticker stores; "" restores as the default typeface.
        addFont(context.getString(R.string.editor_font_default), Typeface.DEFAULT, "");
        // If listing the folder throws, files stays null and the row offers only the default
        // entry.
        String[] files = null;
        try {
            files = context.getAssets().list(FONT_FOLDER);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (files != null) {
            for (String file : files) {
                // Only .ttf and .otf files are used, and any other file in the folder is skipped.
                // Both extensions are four characters long, so cutting four characters gives the
                // display name: "Serif.ttf" shows as "Serif" and is stored as "fonts/Serif.ttf".
                if (file.endsWith(".ttf") || file.endsWith(".otf")) {
                    String path = FONT_FOLDER + "/" + file;
                    // A Typeface is created for every font file each time the view is built, not
                    // when the font is first chosen.
                    addFont(file.substring(0, file.length() - 4),
                            Typeface.createFromAsset(context.getAssets(), path), path);
                }
            }
        }

        colorLayout = (LinearLayout) rootView.findViewById(R.id.text_colors);
        // The swatches share the brush panel's layout of 36 dp squares with 6 dp gaps, but here
        // they do not change opacity when chosen.
        int size = AppState.dpToPx(36);
        for (int i = 0; i < COLORS.length; i++) {
            View swatch = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = AppState.dpToPx(6);
            swatch.setLayoutParams(params);
            swatch.setBackgroundColor(COLORS[i]);
            final int color = COLORS[i];
            swatch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ((PhotoEditorActivity) context).setTextColor(color);
                }
            });
            colorLayout.addView(swatch);
        }

        ((Button) rootView.findViewById(R.id.text_done)).setOnClickListener(doneClickListener);
        return rootView;
    }

    // One entry of the font row: the font's name written in that font.
    void addFont(String name, final Typeface typeface, final String path) {
        TextView item = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.rightMargin = AppState.dpToPx(12);
        item.setLayoutParams(params);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setTextColor(Color.WHITE);
        item.setText(name);
        item.setTypeface(typeface);
        item.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((PhotoEditorActivity) context).applyFont(typeface, path);
            }
        });
        fontLayout.addView(item);
    }
}
