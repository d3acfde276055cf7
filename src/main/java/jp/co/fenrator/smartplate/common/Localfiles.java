package jp.co.fenrator.smartplate.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * Stored names are URL-encoded as UTF-8 before use, so callers pass the raw name and every read,
 * write and delete here must encode the same way.
 */
public class Localfiles {
	/**
	 * ローカルに保存したファイルを削除する
	 * 
	 * @param context
	 * @param fileName ファイル名
	 * @return True 成功<br>
	 *         False 失敗
	 */
	public static boolean deleteLocalFile( Context context, String fileName )
	{
		boolean retFlg = false;
		try
		{
			// Failure to encode or delete is reported as false; the exception itself is dropped.
			retFlg = context.deleteFile( URLEncoder.encode( fileName, "UTF-8" ) );
		}
		catch (Exception e)
		{
		}

		return retFlg;
	}

	/**
	 * ローカルに保存したファイルを全削除
	 * 
	 * @param context
	 * @return True 成功<br>
	 *         False 失敗
	 */
	public static boolean deleteAllLocalFile( Context context )
	{
		boolean retFlg = false;
		try
		{
			String[] list = context.fileList();

			if ( list == null || list.length == 0 )
			{
				// An empty private file area counts as success.
				return true;
			}

			for ( int i = 0; i < list.length; i++ )
			{
				// Names from fileList() are already encoded, so they are deleted as they are;
				// individual results are ignored.
				context.deleteFile( list[i] );
			}

			retFlg = true;
		}
		catch (Exception e)
		{
		}

		return retFlg;
	}

	/**
	 * ローカルに保存したファイルを接頭辞を元に削除
	 * 
	 * @param context
	 * @return True 成功<br>
	 *         False 失敗
	 */
	public static boolean deletePrefixLocalFile( Context context, String prefix )
	{
		boolean retFlg = false;
		try
		{
			String[] list = context.fileList();

			if ( list == null || list.length == 0 )
			{
				return true;
			}

			for ( int i = 0; i < list.length; i++ )
			{
				String fileName = list[i];

				// The prefix is matched against the stored, already encoded name, so it must
				// itself be in stored form.
				if ( fileName.startsWith( prefix ) )
				{
					context.deleteFile( list[i] );
				}
			}

			retFlg = true;
		}
		catch (Exception e)
		{
		}

		return retFlg;
	}

	/**
	 * ローカルに保存したファイルを取得する
	 * 
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static Bitmap getLocalFile( Context context, String fileName )
	{
		FileInputStream fis = null;
		try
		{

			// The stream is closed after decoding; a missing file or encoding error returns
			// null.
			fis = context.openFileInput( URLEncoder.encode( fileName, "UTF-8" ) );
		}
		catch (Exception e)
		{
			return null;
		}

		Bitmap bmp = BitmapFactory.decodeStream( fis );
		try
		{
			fis.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return bmp;
	}

	/**
	 * 接頭辞付きファイルを取得する
	 * 
	 * @param context
	 * @param fileName
	 * @param prefix
	 * @return
	 */
	public static Bitmap getLocalFilePrefix( Context context, String fileName, String prefix )
	{
		FileInputStream fis = null;
		try
		{
			// Only the file name part is encoded; the prefix is used as given, matching
			// saveLocalFilePrefix.
			fis = context.openFileInput( prefix + URLEncoder.encode( fileName, "UTF-8" ) );
		}
		catch (Exception e)
		{
			return null;
		}

		Bitmap bmp = BitmapFactory.decodeStream( fis );
		try
		{
			fis.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return bmp;
	}

	/**
	 * ローカルにファイルを保存する
	 * 
	 * <pre>
	 * フォーマットの種類
	 * Bitmap.CompressFormat.PNG
	 * Bitmap.CompressFormat.JPEG
	 * Bitmap.CompressFormat.WEBP
	 * </pre>
	 * 
	 * @param context
	 * @param format フォーマットの種類
	 * @param fileName ファイル名
	 * @param bmp 保存するBitmapファイル
	 * @return True 成功<br>
	 *         False 失敗
	 */
	public static boolean saveLocalFile( Context context, Bitmap.CompressFormat format, String fileName, Bitmap bmp )
	{
		FileOutputStream fos = null;
		boolean retFlg = false;
		try
		{
			fos = context.openFileOutput( URLEncoder.encode( fileName, "UTF-8" ), Context.MODE_PRIVATE );
			// The image is shrunk so its longer side is at most 1000 px before saving; this path
			// alone resizes, the prefixed save does not.
			Bitmap resizeBmp = resizeBitmap( bmp, 1000 );
			// Quality 100 affects lossy formats only; PNG ignores it.
			resizeBmp.compress( format, 100, fos );
			retFlg = true;
		}
		catch (Exception e)
		{

		}
		finally
		{
			if ( fos != null )
			{
				try
				{
					// Closing runs even when compression fails, so a partly written file may
					// remain while false is returned.
					fos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

		}
		return retFlg;
	}

	/**
	 * イメージをリサイズする
	 * 
	 * @param bitmap 画像
	 * @param size リサイズする画像サイズ
	 * @return
	 */
	private static Bitmap resizeBitmap( Bitmap bitmap, int size )
	{
		if ( bitmap.getWidth() > size || bitmap.getHeight() > size )
		{

			// Scales by the longer side. Example: 3000x1500 with size 1000 gives ratio 0.333...,
			// result 1000x500.
			double ratio = ( bitmap.getWidth() >= bitmap.getHeight() ) ? ( size / (double) bitmap.getWidth() ) : ( size / (double) bitmap.getHeight() );

			// The int casts truncate, so a side can come out one pixel short of the exact value.
			return Bitmap.createScaledBitmap( bitmap, (int) ( bitmap.getWidth() * ratio ), (int) ( bitmap.getHeight() * ratio ), true );

		}
		else
		{
			// Images already within the limit are returned as the same object, not a copy.
			return bitmap;
		}
	}

	/**
	 * ローカルにファイルを保存する
	 * 
	 * <pre>
	 * フォーマットの種類
	 * Bitmap.CompressFormat.PNG
	 * Bitmap.CompressFormat.JPEG
	 * Bitmap.CompressFormat.WEBP
	 * </pre>
	 * 
	 * @param context
	 * @param format フォーマットの種類
	 * @param fileName ファイル名
	 * @param bmp 保存するBitmapファイル
	 * @param prefix 接頭辞
	 * @return True 成功<br>
	 *         False 失敗
	 */
	public static boolean saveLocalFilePrefix( Context context, Bitmap.CompressFormat format, String fileName, Bitmap bmp, String prefix )
	{
		FileOutputStream fos = null;
		boolean retFlg = false;
		try
		{
			fos = context.openFileOutput( prefix + URLEncoder.encode( fileName, "UTF-8" ), Context.MODE_PRIVATE );
			bmp.compress( format, 100, fos );
			retFlg = true;
		}
		catch (Exception e)
		{
		}
		finally
		{
			if ( fos != null )
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

		}
		return retFlg;
	}

	/**
	 * ローカルにファイルが存在するかをチェック
	 * 
	 * @param context
	 * @param fileName ファイル名
	 * @return True 存在する<br>
	 *         False 存在しない
	 */
	public static boolean isLocalFileExist( Context context, String fileName )
	{
		boolean exitFlg = false;
		try
		{
			// The name is URL-encoded, as saveLocalFile stores it.
			context.openFileInput( URLEncoder.encode( fileName, "UTF-8" ) ).close();
			exitFlg = true;
		}
		catch (Exception e)
		{
		}

		return exitFlg;
	}

}
