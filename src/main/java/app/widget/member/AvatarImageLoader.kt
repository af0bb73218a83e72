/*
 * Reads a member's saved avatar file path from the home widget's shared data, decodes the file
 * downsampled toward a 40dp square, and shows it as a circular bitmap in an ImageView. Decoding
 * takes two passes: a bounds-only pass feeds calculateInSampleSize, then the real decode uses that
 * sample size. createCircularBitmap center-crops, scales and masks the image, then recycles the
 * intermediate bitmaps. A missing path, a missing file or any exception hides the ImageView
 * instead.
 */
package app.widget.member

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.view.View
import android.widget.ImageView

import es.antonborri.home_widget.HomeWidgetPlugin

import java.io.File

/**
 * 头像图片加载器
 * 负责加载和处理成员头像图片
 */
internal object AvatarImageLoader {
    
    /**
     * 加载头像到 ImageView
     */
    fun loadAvatarInto(context: Context, memberId: String, imageView: ImageView) {
        // Any failure, including a null decode result reaching the !! assertion, lands in the
        // catch, which hides the view.
        try {
            val avatarPath = getSavedAvatarPath(context, memberId)
            val avatarFile = avatarPath?.let { File(it) }
            
            if (avatarFile != null && avatarFile.exists()) {
                val density = context.resources.displayMetrics.density
                // Target edge in pixels; for example, density 2.75 gives (40 * 2.75).toInt() =
                // 110.
                val targetSizePx = (40 * density).toInt()
                
                val options = BitmapFactory.Options().apply {
                    // This pass only fills outWidth and outHeight without allocating pixels, so
                    // the sample size can be chosen before the full decode.
                    inJustDecodeBounds = true
                }
                BitmapFactory.decodeFile(avatarFile.absolutePath, options)
                
                options.inSampleSize = calculateInSampleSize(options, targetSizePx, targetSizePx)
                options.inJustDecodeBounds = false
                val bitmap = BitmapFactory.decodeFile(avatarFile.absolutePath, options)!!
                
                val circularBitmap = createCircularBitmap(bitmap, targetSizePx)
                imageView.setImageBitmap(circularBitmap)
            } else {
                imageView.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
            imageView.visibility = View.GONE
        }
    }
    
    fun getSavedAvatarPath(context: Context, memberId: String): String? {
        val prefs = HomeWidgetPlugin.getData(context)
        // The key joins a fixed prefix with the member id, and the result is null when nothing was
        // saved for that member.
        return prefs.getString("HomeWidgetMemberAvatar_$memberId", null)
    }
    
    fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        
        // The sample size stays 1 unless the image is larger than the target in either dimension.
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            // Doubles while both halved dimensions still reach the target, which keeps the decoded
            // image at least as large as requested. Example: 1000x800 with target 110 gives halves
            // of 500 and 400. Then 1 becomes 2 (500, 400 ≥ 110), 2 becomes 4 (250, 200 ≥ 110), and
            // the loop stops at 4 because 400/4 = 100 < 110.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }
    
    /**
     * 创建圆形位图
     * 先裁剪为正方形，然后缩放，最后应用圆形遮罩
     */
    fun createCircularBitmap(bitmap: Bitmap, size: Int): Bitmap {
        // 第一步：裁剪为正方形
        val squareBitmap = createSquareBitmap(bitmap)
        
        // 第二步：缩放到目标大小
        val scaledBitmap = Bitmap.createScaledBitmap(squareBitmap, size, size, true)
        
        // 第三步：创建圆形位图
        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The scaled square is exactly the output size, so the circle drawn with this shader shows
        // only the image inside the circle and leaves the corners transparent.
        paint.shader = BitmapShader(scaledBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        
        val radius = size / 2f
        canvas.drawCircle(radius, radius, radius, paint)
        
        // 回收中间位图
        if (squareBitmap != bitmap) {
            squareBitmap.recycle()
        }
        if (scaledBitmap != squareBitmap) {
            scaledBitmap.recycle()
        }
        // The decoded input is recycled as well, so callers must not use the bitmap they passed in
        // after this returns.
        if (bitmap != squareBitmap && bitmap != scaledBitmap) {
            bitmap.recycle()
        }
        
        return output
    }
    
    /**
     * 将位图裁剪为正方形
     * 保持中心区域，裁剪掉超出部分
     */
    private fun createSquareBitmap(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        // The side is the shorter edge, and the offsets center the crop: 300x200 gives size 200, x
        // 50, y 0.
        val size = width.coerceAtMost(height)
        
        val x = (width - size) / 2
        val y = (height - size) / 2
        
        return Bitmap.createBitmap(bitmap, x, y, size, size)
    }
}
