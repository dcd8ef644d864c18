package com.lorvorix.empire.common.manager;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 此类用来管理游戏消息的收发。 使用例:
 * <p>
 * 1. 向系统添加一个Observer:
 * </p>
 * 
 * <pre>
 * NotificationCenter.sharedNotifCenter().addObserver(this, &quot;FunctionName&quot;,
 * &quot;NoficationKey&quot;, object);
 * </pre>
 * <p>
 * 2. 在某个消息NoficationKey被postNotification()之后:
 * </p>
 * 
 * <pre>
 * FunctionName(object);
 * </pre>
 * <p>
 * 3. 向系统发送一个通知:
 * </p>
 * 
 * <pre>
 * NotificationCenter.sharedNotifCenter().postNotification(
 * 		&quot;NoficationKey&quot;, object);
 * </pre>
 * 
 */
public class NotificationCenter {
	/**
	 * Registration record: a target plus the name of a public method on it that takes exactly one
	 * Object parameter. The method is looked up by reflection on every post.
	 */
	private class NotificationObserver {
		private Object target;
		private String selector;
		private String messageName;

		public Object getTarget() {
			return target;
		}

		public void setTarget(Object target) {
			this.target = target;
		}

		public String getSelector() {
			return selector;
		}

		public void setSelector(String selector) {
			this.selector = selector;
		}

		public String getMessageName() {
			return messageName;
		}

		public void setMessageName(String messageName) {
			this.messageName = messageName;
		}

		/**
		 * getMethod finds public methods only, and the parameter type must be exactly Object. The
		 * listed exceptions, including anything the observer throws (wrapped in
		 * InvocationTargetException), are printed and swallowed, so the remaining observers still
		 * run.
		 */
		public void performSelector(Object obj) {

			try {
				target.getClass().getMethod(selector, Object.class)
						.invoke(target, obj);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}

	}

	private static final String TAG = "NotificationCenter";

	private static NotificationCenter sInstance = null;

	private Map<String, List<NotificationObserver>> mObserverMap;

	private NotificationCenter() {
		mObserverMap = new HashMap<String, List<NotificationObserver>>();
	}

	/**
	 * 此类采用线程安全的单例模式， 返回该消息中心的唯一句柄
	 * 
	 * @return the instance of notification center
	 */
	public synchronized static NotificationCenter sharedNotifCenter() {
		if (sInstance == null) {
			sInstance = new NotificationCenter();
		}
		return sInstance;
	}

	/**
	 * 给消息中心统一管理的消息队列添加一个监听者
	 * 
	 * @param target
	 *            : the object whose method is invoked
	 * @param selector
	 *            : name of a public method of target taking one Object
	 *            parameter
	 * @param messageName
	 *            :a String type parameter ,it distinguishes different messages
	 * @param object
	 *            : unused
	 */
	public void addObserver(Object target, String selector, String messageName,
			Object object) {
		// Duplicates are matched by target identity per message name. A second registration of the
		// same target is rejected and logged even when its selector differs.
		List<NotificationCenter.NotificationObserver> list;
		synchronized (mObserverMap) {
			// 创建一个新的观察者队列
			if (mObserverMap.containsKey(messageName)) {
				list = mObserverMap.get(messageName);
			} else {
				list = new ArrayList<NotificationObserver>();
				mObserverMap.put(messageName, list);
			}

			// 注册一个通知
			synchronized (list) {
				// 查询已经加入到当前观察者队列中的观察者
				for (NotificationObserver ob : list) {
					if (ob.getTarget() == target
							&& TextUtils.equals(ob.getMessageName(), messageName)) {
						Log.e(TAG, "Duplicated observer for key '" + messageName
								+ "' and target '" + target + "'");
						return;
					}
				}

				NotificationObserver notiOb = new NotificationObserver();
				notiOb.setSelector(selector);
				notiOb.setTarget(target);
				notiOb.setMessageName(messageName);
				list.add(notiOb);
			}
		}
	}

	/**
	 * Drops every registration of target for this key. An emptied list is removed, so posts to
	 * that key do nothing.
	 */
	public void removeObserver(Object target, String messageName) {
		synchronized (mObserverMap) {
			List<NotificationCenter.NotificationObserver> list = mObserverMap
					.get(messageName);

			if (list != null) {
				synchronized (list) {
					Iterator<NotificationObserver> it = list.iterator();
					while (it.hasNext()) {
						NotificationObserver ob = it.next();
						if (ob.getTarget() == target
								&& TextUtils.equals(ob.getMessageName(),
										messageName)) {
							it.remove();
						}
					}

					if (list.isEmpty()) {
						mObserverMap.remove(messageName);
					}
				}
			}
		}
	}

	/**
	 * Observers run synchronously on the caller's thread, in registration order, over a copy of
	 * the list taken under the list lock. Keys with no observers are ignored.
	 */
	public void postNotification(String messageName, Object object) {
		List<NotificationCenter.NotificationObserver> list;

		if (mObserverMap.containsKey(messageName)) {
			list = mObserverMap.get(messageName);
			assert (list != null) : "observer list for key '" + messageName
					+ "' is null";
			int count = 0;
			List<NotificationObserver> snapshot;
			synchronized (list) {
				snapshot = new ArrayList<NotificationObserver>(list);
			}
			for (NotificationObserver ob : snapshot) {
				ob.performSelector(object);
				++count;
			}
		}
	}
}
