/*
 * Draws a QR code built with ZXing in the centre of the view. generateQr picks a size from a
 * dimension resource, loads a logo when asked, and calls encodeQr. encodeQr turns the BitMatrix
 * into an ARGB bitmap and pastes the scaled logo over its centre. onDraw centres that bitmap and,
 * when there is a logo, first paints a white rounded card 10 px larger on each side. Nothing is
 * drawn until generateQr has run.
 */
package com.xf.grid.screen.ui.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.xf.grid.screen.R;
import com.xf.grid.screen.data.AppState;
import com.xf.grid.screen.log.Logger;
import com.xf.grid.screen.util.BitmapUtils;

import java.util.Hashtable;

/**
 * 生成二维码
 * 
 */
public class QRView extends View {

    private Paint paint = null;

    private int qrSize = 0;

    private Bitmap logo;

    private Bitmap qrBitmap;

    public QRView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Without a logo, the size is the red-packet dimension times 5/4 in integer math, so 200 gives
     * 250. With a logo, the plain QR dimension is used. paint is created here, and onDraw needs it
     * for the logo card.
     */
    public void generateQr(String qrInfo, boolean addLogo) {
        paint = new Paint();
        if (addLogo) {
            logo = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_logo);
            qrSize = (int) (AppState.appContext.getResources().getDimension(R.dimen.len_qr_code));
        } else {
            qrSize = (int) (AppState.appContext.getResources().getDimension(R.dimen.len_qr_code_red_packet));
            qrSize = qrSize * 5 / 4;
            logo = null;
        }
        qrBitmap = encodeQr(qrInfo, logo);
        // Encoding runs synchronously on the calling thread. invalidate only schedules onDraw to
        // paint the result.
        this.invalidate();
    }

    public QRView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QRView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (qrBitmap != null) {
            // Integer centring: a 300 px view with a 250 px bitmap gives left 25. A bitmap larger
            // than the view gives a negative offset and is clipped on both sides.
            int left = (this.getWidth() - qrBitmap.getWidth()) / 2;
            int top = (this.getHeight() - qrBitmap.getHeight()) / 2;

            Logger.info("w:", this.getWidth(), "h:", this.getHeight(), qrBitmap.getWidth(), qrBitmap.getHeight());
            if (logo != null) {
                // The card reaches 10 px past the code on every side, with a 20 px corner radius.
                RectF rect = new RectF(left - 10, top - 10, qrBitmap.getWidth() + left + 10, qrBitmap.getHeight() + top
                        + 10);
                paint.setAntiAlias(true);
                paint.setColor(Color.WHITE);
                canvas.drawRoundRect(rect, 20, 20, paint);
            }

            canvas.drawBitmap(qrBitmap, left, top, null);
        }
    }

    /**
     * 生成二维码图片，有logo时将其放在中间
     */
    public Bitmap encodeQr(String text, Bitmap logoBitmap) {
        Bitmap bitmap = null;
        // The logo target is a seventh of qrSize, so 210 gives 30.
        int imgSize = qrSize / 7;
        Bitmap scaledLogo = null;
        if (logoBitmap != null) {
            scaledLogo = BitmapUtils.scale(logoBitmap, imgSize);
        }

        Hashtable<EncodeHintType, Object> hints = null;
        // Hints are set only with a logo. Level H error correction lets the code still be read
        // with its centre covered, the text is UTF-8, and the margin is 1 module. Without a logo,
        // hints is null and ZXing's defaults apply.
        if (logoBitmap != null) {
            hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 1);
        }
        try {
            // ZXing can return a matrix larger than requested when the code needs more modules, so
            // the loops use the matrix's own width and height.
            BitMatrix bitMatrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, qrSize, qrSize, hints);
            int QRWidth = bitMatrix.getWidth();
            int QRHeight = bitMatrix.getHeight();
            int halfW = QRWidth / 2;
            int halfH = QRHeight / 2;
            int[] pixels = new int[QRWidth * QRHeight];
            for (int y = 0; y < QRHeight; y++) {
                for (int x = 0; x < QRWidth; x++) {
                    if (scaledLogo != null) {
                        // The logo square runs from halfW - imgSize to halfW + imgSize, with both
                        // ends excluded. With halfW 105 and imgSize 30, it covers x 76..134 and
                        // reads logo columns 1..59.
                        if (x > halfW - imgSize && x < halfW + imgSize && y > halfH - imgSize && y < halfH + imgSize) {
                            pixels[y * QRWidth + x] = scaledLogo.getPixel(x - halfW + imgSize, y - halfH + imgSize);
                        } else if (bitMatrix.get(x, y)) {
                            pixels[y * QRWidth + x] = Color.BLACK;
                        } else {
                            pixels[y * QRWidth + x] = Color.WHITE;
                        }
                    } else {
                        if (bitMatrix.get(x, y)) {
                            pixels[y * QRWidth + x] = Color.BLACK;
                        } else {
                            pixels[y * QRWidth + x] = Color.WHITE;
                        }
                    }

                }
            }
            bitmap = Bitmap.createBitmap(QRWidth, QRHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QRWidth, 0, 0, QRWidth, QRHeight);
        } catch (Exception e) {
            Logger.error(e);
        }
        return bitmap;
    }
}
