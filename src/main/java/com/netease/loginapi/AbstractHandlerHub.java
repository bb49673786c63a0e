/*
 * Keeps one process-wide list of soft-referenced Android handlers and posts each API result to
 * every handler still alive, as a Message built from what, arg1, arg2 and obj. Handlers are added
 * once through registerHandler and dropped by removeHandler. releaseHandlers clears them all,
 * along with their pending messages and the image memory cache.
 */
package com.netease.loginapi;

import android.os.Handler;

import com.netease.loginapi.expose.URSAPIs;
import com.netease.loginapi.image.Image;
import com.netease.loginapi.util.Trace;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractHandlerHub implements URSAPIs {

    static List<HandlerRef> handlers = new ArrayList<HandlerRef>();

	/**
	 * 注册接收API接口执行后返回值的handler handler只要注册一次
	 */
	@Override
	public void registerHandler(Handler handler) {
		if (handler == null)
			return;
		// 避免handler重复加入List中
		HandlerRef ref = new HandlerRef(handler);
		// List.contains relies on HandlerRef.equals, which compares referents, so registering the
		// same handler twice leaves one entry.
		if (!handlers.contains(ref))
			handlers.add(ref);
	}
	
	/**
	 * 移除接收API接口执行后返回值的handler
	 */
	@Override
	public void removeHandler(Handler handler) {
		if (handler == null)
			return;
		int index = handlers.indexOf(new HandlerRef(handler));
		if (index != -1)
			handlers.remove(index);
	}

	public static void dispatchMessage(int what, int arg1, int arg2, Object obj) {
        // Any exception ends the loop, so handlers later in the list miss this message.
        try {
            for (HandlerRef handlerRef : handlers) {
                // A handler reclaimed by the garbage collector yields null here and is skipped;
                // its entry stays until releaseHandlers clears the list.
                Handler handler = handlerRef.get();
                if (handler !=null)
                    handler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
            }
        } catch (Exception e) {
            NELog.e("AbstractURSSdk", Trace.simpleStackTrace(e));
        }
    }

	/**
	 * Release the handlers
	 */
	static void releaseHandlers() {
		for (HandlerRef handlerRef : handlers) {
			Handler handler = handlerRef.get();
			if (handler != null)
				handler.removeCallbacksAndMessages(null);
		}
		handlers.clear();
		Image.clearMemoryCache();
	}

	static class HandlerRef extends SoftReference<Handler> {

		public HandlerRef(Handler referent) {
			super(referent);
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof HandlerRef) {
				HandlerRef other = (HandlerRef) o;
				return get() == null ? other.get() == null : get().equals (other.get());
			}
			if (o instanceof Handler) {
				return get() == null ? o == null : get().equals(o);
			}
			return super.equals(o);
		}

	}

}
