/*
 * Turns a stored signature file into a picture. onCreate reads the path from the "SigPath" extra
 * and passes the file's text from readFile to drawSignature, which returns a bitmap for the image
 * view. If the file cannot be read, the error is logged and the view stays empty.
 */
package com.Welrolix.invoice_fuel.Activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.Welrolix.invoice_fuel.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws the signature file named by the "SigPath" extra. The terminal writes a signature as
 * points "x,y" separated by '^'; "0,65535" lifts the pen and '~' ends the data.
 */
public class SigDetailActivity extends Activity {

    private static final String TAG = "SigDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sig_detail);

        String sigPath = getIntent().getExtras().getString("SigPath");
        ImageView sigImage = findViewById(R.id.sig_detail_image);
        try {
            sigImage.setImageBitmap(drawSignature(readFile(sigPath)));
        } catch (IOException e) {
            Log.e(TAG, "Cannot read " + sigPath, e);
        }
    }

    /**
     * Appends the lines with no separator, so line breaks in the file disappear and a point broken
     * across two lines joins back into one.
     */
    private String readFile(String path) throws IOException {
        StringBuilder text = new StringBuilder();
        BufferedReader br = new BufferedReader(new FileReader(path));
        String line;
        while ((line = br.readLine()) != null) {
            text.append(line);
        }
        br.close();
        return text.toString();
    }

    /**
     * Works in two passes because the bitmap size depends on the largest x and y. Width and height
     * start at 1, so text with no points still gives a blank 21 x 21 bitmap.
     */
    private Bitmap drawSignature(String data) {
        // null marks a pen lift
        List<int[]> points = new ArrayList<>();
        int width = 1;
        int height = 1;
        // '~' is removed wherever it appears, and then the text is split on '^'. For example,
        // "10,20^30,40^0,65535~" gives the pieces "10,20", "30,40" and "0,65535".
        for (String point : data.replace("~", "").split("\\^")) {
            String[] xy = point.trim().split(",");
            // Pieces without exactly one comma, such as an empty piece between two '^', are
            // skipped and add nothing.
            if (xy.length != 2) {
                continue;
            }
            int x = Integer.parseInt(xy[0].trim());
            int y = Integer.parseInt(xy[1].trim());
            // The pen-lift marker is stored as null and does not count toward the bitmap size.
            if (x == 0 && y == 65535) {
                points.add(null);
            } else {
                points.add(new int[]{x, y});
                width = Math.max(width, x);
                height = Math.max(height, y);
            }
        }

        // Leaves a 10-pixel margin on each side, because every point is shifted by 10 when drawn.
        // For example, a largest point of (200, 80) gives a 220 x 100 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(width + 20, height + 20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);
        // A line is drawn only between two real points in a row. A null resets last, so the point
        // after a pen lift starts a new stroke, and a lone point between lifts draws nothing.
        int[] last = null;
        for (int[] point : points) {
            if (point != null && last != null) {
                canvas.drawLine(last[0] + 10, last[1] + 10, point[0] + 10, point[1] + 10, paint);
            }
            last = point;
        }
        return bitmap;
    }
}
