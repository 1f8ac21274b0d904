/*
 * Encodes a string as a QR code with ZXing and paints it into a black-and-white bitmap, one pixel
 * per matrix cell.
 */
package com.lorvaria.joyfulwalk.include.util

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter

object QRCodeUtil {
    fun generateQRCode(data: String): Bitmap {
        val qrCodeWriter = QRCodeWriter()
        // The returned matrix is at least 512 square; the bitmap takes its actual size.
        val bitMatrix: BitMatrix = qrCodeWriter.encode(data, BarcodeFormat.QR_CODE, 512, 512)
        val width: Int = bitMatrix.width
        val height: Int = bitMatrix.height
        // RGB_565 has no alpha, which suffices for two colours.
        val bmp: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        for (x in 0 until width) {
            for (y in 0 until height) {
                bmp.setPixel(x, y, if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE)
            }
        }
        return bmp
    }
}
