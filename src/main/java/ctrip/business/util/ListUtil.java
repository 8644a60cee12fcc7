/*
 * Static helpers that clone lists of beans, join and slice byte arrays, and convert an int to and
 * from four big-endian bytes. Other helpers return the first list element equal to a model, and
 * log a bean's getter values through reflection. printList feeds each element to printJavaBean,
 * and both log through CommLogUtil under one shared tag.
 */
package ctrip.business.util;

import ctrip.business.CtripBusinessBean;
import ctrip.business.ViewModel;
import ctrip.business.comm.CommLogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListUtil {

	private static final String comm_list_util_tag = "comm_list_util";


	public static <T extends CtripBusinessBean> ArrayList<T> cloneList(ArrayList<T> list) {
		ArrayList<T> clonedList = null;

		// A null list gives an empty list rather than null, so callers can iterate the result
		// without a check.
		if (list == null) {
			clonedList = new ArrayList<T>();
		} else {

			clonedList = new ArrayList<T>(list.size());
			for (T bean : list) {
				try {
					@SuppressWarnings("unchecked")
					T objClone = (T) bean.clone();
					clonedList.add(objClone);
				} catch (CloneNotSupportedException e) {

					CommLogUtil.d(ListUtil.comm_list_util_tag, "Exception: " + e);
				}
			}
		}

		return clonedList;
	}


	/**
	 * Same steps as cloneList, for ViewModel elements.
	 */
	public static <T extends ViewModel> ArrayList<T> cloneViewModelList(ArrayList<T> list) {
		ArrayList<T> clonedList = null;

		if (list == null) {
			clonedList = new ArrayList<T>();
		} else {

			clonedList = new ArrayList<T>(list.size());
			for (T bean : list) {
				try {
					@SuppressWarnings("unchecked")
					T objClone = (T) bean.clone();
					clonedList.add(objClone);
				} catch (CloneNotSupportedException e) {

					CommLogUtil.d(ListUtil.comm_list_util_tag, "Exception: " + e);
				}
			}
		}

		return clonedList;
	}


	public static byte[] combineByteArr(byte[] firstArr, byte[] secondArr) {
		byte[] combine = null;

		// When only one array has bytes, that array itself is returned rather than a copy, so
		// writing into the result also changes the input.
		if ((firstArr == null || firstArr.length <= 0) && (secondArr == null || secondArr.length <= 0)) {
			combine = new byte[]{};
		} else if (firstArr == null || firstArr.length <= 0) {
			combine = secondArr;
		} else if (secondArr == null || secondArr.length <= 0) {
			combine = firstArr;
		} else {
			// For example {1,2} and {3} give a new array {1,2,3}, with the second array starting
			// at index 2.
			combine = new byte[firstArr.length + secondArr.length];
			System.arraycopy(firstArr, 0, combine, 0, firstArr.length);
			System.arraycopy(secondArr, 0, combine, firstArr.length, secondArr.length);
		}

		return combine;
	}


	public static int fromByteArray(byte[] bytes) {
		// Reads the first four bytes as a big-endian int, so the array must hold at least four.
		// Only the lower three bytes are masked; the sign of the top byte carries into the result.
		// For example {0,0,1,2} gives 258.
		return bytes[0] << 24 | (bytes[1] & 0xFF) << 16 | (bytes[2] & 0xFF) << 8 | (bytes[3] & 0xFF);
	}


	@SuppressWarnings("unchecked")
	public static <T> T getCompareModel(T compareModel, ArrayList<T>... lists) {
		int size = lists.length;
		for (int i = 0; i < size; i++) {
			// Lists are searched in argument order, and the first element equal to compareModel is
			// returned, which is the list's own instance. The method returns null when nothing
			// matches.
			for (T data : lists[i]) {
				if (data.equals(compareModel))
					return data;
			}
		}
		return null;
	}


	public static void printJavaBean(Object obj) {

		Class<?> cls = obj.getClass();

		Method[] methods = cls.getMethods();
		List<String> retList = new ArrayList<String>();
		for (int i = 0; i < methods.length; i++) {

			// getMethods yields only public methods, inherited ones included. Only names starting
			// with get or is pass this test, and getClass and getBusinessHandleBean are skipped
			// after it. A matching method that takes parameters fails on the no-argument invoke,
			// and its exception is printed and skipped.
			if (!(methods[i].getName().startsWith("get") || methods[i].getName().startsWith("is")))
				continue;

			final String getClass = "getClass";
			if (getClass.equals(methods[i].getName()))
				continue;

			final String getBusinessHandleBean = "getBusinessHandleBean";
			if (getBusinessHandleBean.equals(methods[i].getName()))
				continue;

			Method method = methods[i];
			try {
				Object ret = method.invoke(obj);
				// An ArrayList value is logged as its size only, for example items.size()=3.
				if (ret instanceof ArrayList<?>) {
					retList.add(method.getName() + ".size()=" + ((ArrayList<?>) ret).size());
				} else {
					retList.add(method.getName() + "=" + ret);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		StringBuilder log = new StringBuilder("--CtripBusinessBean value--:" + cls.getSimpleName() + " [");
		Iterator<String> iter = retList.iterator();
		while (iter.hasNext()) {
			String str = iter.next();
			log.append(str + ",");
		}
		// Drops the comma after the last entry before the closing bracket.
		log.deleteCharAt(log.length() - 1);
		log.append("]");
		CommLogUtil.d(ListUtil.comm_list_util_tag, log.toString());
	}


	@SuppressWarnings("unchecked")
	public static void printList(ArrayList list) {
		if (list == null) {
			CommLogUtil.d(ListUtil.comm_list_util_tag, "list is null!");
		} else {
			CommLogUtil.d(ListUtil.comm_list_util_tag, "list.size(): " + list.size());
			for (Object bean : list) {
				printJavaBean(bean);
			}
		}
	}


	public static byte[] subByteArr(byte[] byteArr, int subPos) {
		byte[] subArr = null;

		// A subPos equal to the length passes this check and gives an empty array.
		if (byteArr == null || byteArr.length < subPos) {
			subArr = new byte[]{};
		} else {
			// For example a 6-byte array with subPos 2 gives the 4 bytes from index 2 onward.
			int size = byteArr.length - subPos;
			subArr = new byte[size];
			System.arraycopy(byteArr, subPos, subArr, 0, size);
		}

		return subArr;
	}


	public static byte[] subByteArr(byte[] byteArr, int subPos, int subSize) {
		byte[] subArr = null;

		// Only subPos is checked, so subPos plus subSize must stay within the array or arraycopy
		// throws.
		if (byteArr == null || byteArr.length < subPos) {
			subArr = new byte[]{};
		} else {
			subArr = new byte[subSize];
			System.arraycopy(byteArr, subPos, subArr, 0, subSize);
		}

		return subArr;
	}


	public static byte[] toBytes(int i) {
		byte[] result = new byte[4];

		// Big-endian order, the reverse of fromByteArray: 258 becomes {0,0,1,2}.
		result[0] = (byte) (i >> 24);
		result[1] = (byte) (i >> 16);
		result[2] = (byte) (i >> 8);
		result[3] = (byte) i;

		return result;
	}


}
