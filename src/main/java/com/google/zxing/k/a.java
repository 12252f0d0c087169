package com.google.zxing.k;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.g.b;
import com.google.zxing.k.c.f_2;

import java.util.Map;

public final class a implements Writer {

    @Override
    public b encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints)
            throws WriterException {

        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }

        if (width < 0 || height < 0) {
            throw new IllegalArgumentException(
                    "Requested dimensions are too small: " + width + 'x' + height);
        }

        com.google.zxing.k.b.a errorCorrectionLevel = com.google.zxing.k.b.a.L;
        int quietZone = 4;
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                errorCorrectionLevel = com.google.zxing.k.b.a.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.MARGIN)) {
                quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }
        }

        f_2 code = com.google.zxing.k.c.c.a(contents, errorCorrectionLevel, hints);
        return a(code, width, height, quietZone);
    }

    // Scales the module matrix up to at least the requested size, centred and surrounded by the quiet zone.
    private static b a(f_2 code, int width, int height, int quietZone) {
        com.google.zxing.k.c.b input = code.a();
        if (input == null) {
            throw new IllegalStateException();
        }
        int inputWidth = input.c();
        int inputHeight = input.b();
        int qrWidth = inputWidth + (quietZone << 1);
        int qrHeight = inputHeight + (quietZone << 1);
        int outputWidth = Math.max(width, qrWidth);
        int outputHeight = Math.max(height, qrHeight);

        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
        int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
        int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

        b output = new b(outputWidth, outputHeight);

        for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
            // Write the contents of this row of the bytematrix
            for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
                if (input.a(inputX, inputY) == 1) {
                    output.a(outputX, outputY, multiple, multiple);
                }
            }
        }

        return output;
    }
}
