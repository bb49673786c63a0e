/*
 * Holds the parameters for one asynchronous image fetch: the image source, uri, image id,
 * placeholder and error images, caching flags, compression settings and local path translator.
 * Static setters install process-wide defaults for compression and path translation, and the
 * instance getters fall back to them when a task sets none of its own. Equality and hashing are
 * keyed by image id, so two tasks for the same id compare equal and collapse in hashed
 * collections. Cloning deep-copies only the compression settings.
 */
package com.netease.loginapi.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.animation.Animation;

import com.netease.loginapi.image.cache.disc.LocalPathTranslator;

/**
 * <b>功能描述</b>：异步图像抓取入参<br>
 */
public class TaskInput implements Cloneable {
	/**
	 * 图片来源，本地
	 */
	public final static int LOCAL = 1;
	/**
	 * 图片来源，远程
	 */
	public final static int REMOTE = 2;

	/**
	 * 图片来源，资源
	 */
	public final static int RES = 3;
	/**
	 * 本地缓存图片ID与唯一标识ID的分隔符
	 */
	public final static String AFTERPREFIX_SEP = "@";

	/**
	 * 通过本方法指定图片处理参数，全局统一设定
	 */
	public static void setImageCompressArgs(ImageCompressArgs arg) {
		// Stored in a static field shared by every task; getDefaultCompressArgs reads it whenever
		// a task has no compressArgs of its own.
		IMAGE_COMPRESS_ARGS = arg;
	}

	/**
	 * 设置全局默认的本地路径转换器
	 */
	public static void setDefaultPathTranslator(LocalPathTranslator localPathTranslator) {
		// Used by getLocalPathTranslator for any task whose own pathTranslator is null.
		LOCAL_PATH_TRANSLATOR = localPathTranslator;
	}

	/**
	 * 用于抓取多张不同的本地图片，但图片的唯一标识基于同一资源的时候使用。<br>
	 * 需要配合{@linkplain #AFTERPREFIX_SEP}共同使用<br>
	 * 注意:取出来的图片之后的图片ID必须用{@link #AFTERPREFIX_SEP}分隔
	 */
	public String afterPrefix;

	/**
	 * Copied unchanged into TaskResult.who by fromTaskInput.
	 */
	public int who;

	/**
	 * 图片所在路径
	 */
	public String uri;

	/**
	 * 图片来源
	 */
	public int picSrc = REMOTE;

	public Object params;

	/**
	 * Copied into TaskResult.pkg by fromTaskInput.
	 */
	public Object pkg;

	/**
	 * Key for equals and hashCode; set only through the constructor or setImageId.
	 */
	private String imageId;

	public boolean memoryAccess = true;

	/**
	 * 是否缓存至内存
	 */
	public boolean notCacheInMem;

	/**
	 * 是否缓存至磁盘
	 */
	public boolean notCacheToDisk;

	/**
	 * 动画设置
	 */
	public Animation anim;

	/**
	 * Holds an Integer resource id, a Drawable or a Bitmap, depending on which setter ran last, so
	 * readers must check the type.
	 */
	private Object defBitmap;
	/**
	 * Same mixed typing as defBitmap: Integer resource id, Drawable or Bitmap.
	 */
	private Object errorBitmap;

	/**
	 * 本地图片处理参数
	 */
	public ImageTransformer transformer;

	/**
	 * Null means the task has no setting of its own, and getCompressArgs falls back to the
	 * default.
	 */
	ImageCompressArgs compressArgs;

	/**
	 * 如果希望图片改变图片显示过程，请实现{@link ImageReader.Callable}
	 */
	public ImageReader.Callable callable;

	/**
	 * 任务执行模式之一
	 * 
	 * @see ImageReader#FIFO
	 * @see ImageReader#CONCURRENT
	 */
	public int executeMode = ImageReader.FIFO;

	private Progressable progressable;

	/**
	 * 是否允许返回的Callable结果覆盖TaskInput内定义的字段
	 */
	public boolean callableResultCanOverride;

	// ---------------------------------------- Getter Setter Override [
	public String resolveRawImageId() {
		// When afterPrefix is set, everything from the last separator on is dropped, e.g. "abc@2"
		// becomes "abc"; a separator at index 0 or none at all leaves the id unchanged.
		String imgId = this.imageId;
		if (!TextUtils.isEmpty(this.afterPrefix)) {
			int index = getImageId().lastIndexOf(AFTERPREFIX_SEP);
			if (index > 0) {
				imgId = getImageId().substring(0, index);
			}
		}
		return imgId;
	}

	public TaskInput setImageId(String imageId) {
		this.imageId = imageId;
		return this;
	}

	public String getImageId() {
		return imageId;
	}

	/**
	 * 压缩设定，未设置时返回默认设定
	 */
	public ImageCompressArgs getCompressArgs() {
		// Fallback order is this task's args, then the global args, then a built-in ICON_MIDDLE /
		// RGB_565 default.
		return compressArgs == null ? getDefaultCompressArgs() : compressArgs;
	}

	/**
	 * 默认显示，仅接受大于0的资源ID
	 */
	public void setDefaultDrawable(int resId) {
		// Ids of 0 or less are ignored and the previous value is kept; a valid id is stored boxed
		// as an Integer.
		if (resId > 0) this.defBitmap = resId;
	}
	
	/**
	 * 默认显示
	 */
	public void setDefaultDrawable(Drawable drawable) {
		this.defBitmap = drawable;
	}

	/**
	 * 默认显示
	 */
	public void setDefaultBitmap(Bitmap bitmap) {
		this.defBitmap = bitmap;
	}

	/**
	 * 显示错误，即没有可以设置的显示内容
	 */
	public void setErrorDrawable(int resId) {
		// As with the default drawable, ids of 0 or less are ignored and the value is stored as an
		// Integer.
		if (resId > 0) this.errorBitmap = resId;
	}
	
	/**
	 * 显示错误，即没有可以设置的显示内容
	 */
	public void setErrorDrawable(Drawable drawable) {
		this.errorBitmap = drawable;
	}

	/**
	 * 显示错误，即没有可以设置的显示内容
	 */
	public void setErrorBitmap(Bitmap bitmap) {
		this.errorBitmap = bitmap;
	}

	public Object getDefaultBitmap() {
		return defBitmap;
	}

	public Object getErrorBitmap() {
		return errorBitmap;
	} // ---------- ]

	public void setProgressable(Progressable progressable) {
		this.progressable = progressable;
	}

	public Progressable getProgressable() {
		return progressable;
	}

	public void setLocalPathTranslator(LocalPathTranslator translator) {
		this.pathTranslator = translator;
	}

	public LocalPathTranslator getLocalPathTranslator() {
		// A per-task translator takes precedence; otherwise the static default is returned, which
		// may itself be null.
		return this.pathTranslator == null ? LOCAL_PATH_TRANSLATOR : this.pathTranslator;
	}

	@Override
	public int hashCode() {
		// Matches equals when ids are set: equal ids give equal hashes. Without an id, identity
		// hashing is used.
		return getImageId() == null ? super.hashCode() : getImageId().hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof TaskInput) {
			TaskInput input = (TaskInput) o;
			if (input.getImageId() != null) {
				// Compares the other task's non-null id to this one, so a task with a null id
				// never equals one that has an id.
				return input.getImageId().equals(getImageId());
			}
		}
		return super.equals(o);
	}

	public ImageCompressArgs getDefaultCompressArgs() {
		// With no global args set, each call builds a new instance rather than sharing one.
		return IMAGE_COMPRESS_ARGS == null ? new ImageCompressArgs(ImageCompressArgs.CompressMode.ICON_MIDDLE, Bitmap.Config.RGB_565) : IMAGE_COMPRESS_ARGS;
	}

	// ----------------------------------------------- Construct
	public TaskInput() {
	}

	public TaskInput(String uri, int who, String imageId) {
		this(uri, who, imageId, null);
	}

	public TaskInput(String uri, int who, String imageId, Object pkg) {
		super();
		this.uri = uri;
		this.who = who;
		this.imageId = imageId;
		this.pkg = pkg;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		TaskInput copy = (TaskInput) super.clone();
		// Object.clone copies fields shallowly, so compressArgs is cloned to let the copy change
		// it independently; anim, transformer, callable and pathTranslator remain shared
		// references.
		copy.compressArgs = this.compressArgs == null ? null : (ImageCompressArgs) this.compressArgs.clone();
		return copy;
	}

	private static ImageCompressArgs IMAGE_COMPRESS_ARGS;

	/**
	 * 全局默认的本地路径转换器
	 */
	private static LocalPathTranslator LOCAL_PATH_TRANSLATOR;
	/**
	 * Per-task override; null defers to LOCAL_PATH_TRANSLATOR.
	 */
	private LocalPathTranslator pathTranslator;
}
