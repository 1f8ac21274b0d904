package com.lorvaria.joyfulwalk.include.util

import android.graphics.Bitmap
import android.graphics.Color
import f.f.c.a
import f.f.c.b0.b as QRCodeWriter
import f.f.c.v.b as BitMatrix

object QRCodeUtil {
    fun generateQRCode(data: String): Bitmap {
        val qrCodeWriter = QRCodeWriter()
        // Asks for 512 by 512 and reads the actual size back from the matrix.
        val bitMatrix: BitMatrix = qrCodeWriter.a(data, a.QR_CODE, 512, 512)
        val width: Int = bitMatrix.e()
        val height: Int = bitMatrix.c()
        // RGB_565 is enough since only black and white are drawn, using half the memory of
        // ARGB_8888.
        val bmp: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        for (x in 0 until width) {
            for (y in 0 until height) {
                bmp.setPixel(x, y, if (bitMatrix.b(x, y)) Color.BLACK else Color.WHITE)
            }
        }
        return bmp
    }
}
