/*
 * Encodes a non-empty string as a QR code and draws it into a BitMatrix of at least the requested
 * size. encode checks its arguments and takes the error correction level and quiet zone width from
 * the hints. It then lets the ZXing encoder build the module matrix and hands that matrix to
 * renderResult. renderResult scales every module by one whole factor and centres the result in the
 * output.
 */
package com.google.zxing.k;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Map;

public final class QrMatrixWriter implements Writer {

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height)
            throws WriterException {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints)
            throws WriterException {

        // Empty contents are refused before the format is checked, so an empty string fails even
        // when the format is also wrong.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }

        // Zero is allowed: renderResult then grows the output to the code plus its quiet zone, at
        // one pixel per module.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException(
                    "Requested dimensions are too small: " + width + 'x' + height);
        }

        // Defaults are level L and a quiet zone of four modules per side. Hint values are read
        // through toString, so a level given as the enum or as its name both work. A margin that
        // is not a number throws NumberFormatException.
        com.google.zxing.qrcode.decoder.ErrorCorrectionLevel errorCorrectionLevel = com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.L;
        int quietZone = 4;
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                errorCorrectionLevel = com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.MARGIN)) {
                quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }
        }

        // The whole hint map, including the two keys read above, goes on to the encoder.
        QRCode code = com.google.zxing.qrcode.encoder.Encoder.encode(contents, errorCorrectionLevel, hints);
        return renderResult(code, width, height, quietZone);
    }

    // Scales the module matrix up to at least the requested size, centred and surrounded by the quiet zone.
    private static BitMatrix renderResult(QRCode code, int width, int height, int quietZone) {
        com.google.zxing.qrcode.encoder.ByteMatrix input = code.getMatrix();
        if (input == null) {
            throw new IllegalStateException();
        }
        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        // quietZone << 1 adds the zone on both sides: a 21-module code with zone 4 needs 29.
        int qrWidth = inputWidth + (quietZone << 1);
        int qrHeight = inputHeight + (quietZone << 1);
        int outputWidth = Math.max(width, qrWidth);
        int outputHeight = Math.max(height, qrHeight);

        // Example: 21 modules, zone 4, request 200x200 gives qrWidth 29, multiple 200 / 29 = 6 and
        // leftPadding (200 - 126) / 2 = 37. A 0x0 request gives a 29x29 output with multiple 1 and
        // padding 4. Only whole multiples are used, so leftover pixels go into the padding.
        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
        int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
        int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

        BitMatrix output = new BitMatrix(outputWidth, outputHeight);

        // Each dark module becomes a multiple x multiple square. Light modules stay unset, because
        // a new BitMatrix starts with every bit clear.
        for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
            // Write the contents of this row of the bytematrix
            for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
                if (input.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }

        return output;
    }
}
