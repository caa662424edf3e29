/*
 * Draws one series as bars on white, each in an equal slot with its label below, scaled so the
 * largest value reaches just under the title; with no positive value only the baseline and labels
 * appear.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Replaces achartengine's GraphicalView (achartengine is not on Maven Central): a View holding a
 * chart, its drawing rect and a stale flag, drawing the chart's series plainly as bars.
 */
public class GraphicalView extends View {
    public Chart chart;
    public Rect rect = new Rect();
    public boolean stale;

    public GraphicalView(Context context, Chart chart) {
        super(context);
        this.chart = chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        chart.draw(canvas, 0, 0, getWidth(), getHeight());
    }

    /** One series of labelled values, drawn as a bar chart with its title and the largest value. */
    public static class Chart {
        public final String title;
        public final String[] labels;
        public final double[] values;
        public final int color;

        public Chart(String title, String[] labels, double[] values, int color) {
            this.title = title;
            this.labels = labels;
            this.values = values;
            this.color = color;
        }

        public double max() {
            double m = 0;
            for (double v : values)
                m = Math.max(m, v);
            return m;
        }

        public void draw(Canvas canvas, int x, int y, int width, int height) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            canvas.drawRect(x, y, x + width, y + height, paint);
            paint.setColor(Color.BLACK);
            paint.setTextSize(14);
            canvas.drawText(title, x + 4, y + 16, paint);
            int top = y + 24, bottom = y + height - 18;
            canvas.drawLine(x + 4, bottom, x + width - 4, bottom, paint);
            double max = max();
            int n = Math.max(values.length, 1);
            float slot = (width - 8) / (float) n;
            for (int i = 0; i < values.length; i++) {
                float left = x + 4 + i * slot;
                if (max > 0) {
                    paint.setColor(color);
                    canvas.drawRect(left + 1, (float) (bottom - (bottom - top) * values[i] / max), left + slot - 1, bottom, paint);
                }
                paint.setColor(Color.BLACK);
                canvas.drawText(labels[i], left + 1, y + height - 4, paint);
            }
        }
    }
}
