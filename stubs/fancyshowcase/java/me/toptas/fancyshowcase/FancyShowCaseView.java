// Stand-in for me.toptas.fancyshowcase.FancyShowCaseView (the FancyShowCaseView library, which no
// registry here serves). show() adds this view over the whole activity (to its decor view): the
// background colour everywhere except a rounded rectangle around the focused view, and the title
// text placed by the title gravity. A tap anywhere removes it. Automatic text position is kept
// but not used.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FancyShowCaseView extends FrameLayout {
    private final Activity activity;
    private final View focusView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private FancyShowCaseView(Builder builder) {
        super(builder.activity);
        activity = builder.activity;
        focusView = builder.focusView;
        paint.setColor(builder.backgroundColor);
        setWillNotDraw(false);

        TextView title = new TextView(activity);
        title.setText(builder.title);
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        if (builder.titleStyle != 0) title.setTextAppearance(builder.titleStyle);
        title.setGravity(Gravity.CENTER);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad * 3, pad, pad * 3);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                builder.titleGravity | Gravity.CENTER_HORIZONTAL));

        setOnClickListener(v -> ((ViewGroup) getParent()).removeView(this));
    }

    public void show() {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (focusView != null && focusView.isShown()) {
            int[] here = new int[2];
            int[] there = new int[2];
            getLocationInWindow(here);
            focusView.getLocationInWindow(there);
            float margin = 8 * getResources().getDisplayMetrics().density;
            float left = there[0] - here[0] - margin;
            float top = there[1] - here[1] - margin;
            RectF focus = new RectF(left, top, left + focusView.getWidth() + 2 * margin,
                    top + focusView.getHeight() + 2 * margin);
            path.addRoundRect(focus, margin, margin, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }

    public static class Builder {
        private final Activity activity;
        private View focusView;
        private FocusShape focusShape = FocusShape.ROUNDED_RECTANGLE;
        private boolean autoTextPosition;
        private String title;
        private int titleStyle;
        private int titleGravity = Gravity.CENTER_VERTICAL;
        private int backgroundColor = Color.parseColor("#CC000000");

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder focusOn(View view) {
            focusView = view;
            return this;
        }

        /**
         * The shape is stored but never read in this stub, so the hole is always a rounded
         * rectangle; the library draws the shape it is given.
         */
        public Builder focusShape(FocusShape focusShape) {
            this.focusShape = focusShape;
            return this;
        }

        /**
         * In this stub the flag is set but nothing reads it, so the title stays where the title
         * gravity puts it. The library instead moves the text clear of the focused view.
         */
        public Builder enableAutoTextPosition() {
            autoTextPosition = true;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /** style is a text appearance resource (0 keeps the default); gravity places the title. */
        public Builder titleStyle(int style, int titleGravity) {
            titleStyle = style;
            this.titleGravity = titleGravity;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(this);
        }
    }
}
