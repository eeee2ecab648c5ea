package com.lorraro.xeb.util;

/**
 * Set-like list: adds skip null and any element already present by reference (==), so each object
 * appears at most once; size never exceeds objectArray.length.
 */
public class ArrayList {

	protected Object objectArray[]; // 用于存放数据
	public int size = 0; // 当前数据个数
	// size <= objectArray.length

	private int growth = 50; // 默认增加原长度的50%

	/*
	 * 构造方法: 如果使用第一个构造方法， 则默认的长度为10个。 如果使用其他构造方法， 数组不能设置为任意小的容量。
	 */
	/**
	 * 初始容量是10
	 */
	public ArrayList() {
		objectArray = new Object[10];
	}

	/**
	 * 
	 * @param initialCapacity
	 *            ： 初始容量 if(initialCapacity < 1) initialCapacity = 1个;
	 */
	public ArrayList(int initialCapacity) {
		if (initialCapacity < 1) {
			initialCapacity = 1;
		}
		objectArray = new Object[initialCapacity];
	}

	/**
	 * 构造函数
	 * 
	 * @param initialCapacity
	 *            初始容量
	 * @param growthset
	 *            增长百份比％
	 */
	public ArrayList(int initialCapacity, int growthset) {
		if (initialCapacity < 1) {
			initialCapacity = 1;
		}
		objectArray = new Object[initialCapacity];
		growth = growthset;
	}

	// 按照默认的规则来增加容量
	private void increaseCapacity() {
		// 原长度 * 增长 / 100
		int len = objectArray.length * growth / 100;
		// 长度至少增加1个
		increaseCapacity(len >= 1 ? len : 1);
	}

	// 每次增加指定数目元素
	private void increaseCapacity(int addLen) {
		// 建立新数组
		Object temp[] = new Object[objectArray.length + addLen];
		// 复制原有数据
		System.arraycopy(objectArray, 0, temp, 0, size);
		// 更新指针
		objectArray = temp;
	}

	/**
	 * 在指定位置添加元素
	 * 
	 * @param index
	 * @param element
	 */
	public void add(int index, Object element) {
		// 参数检查
		if (element == null) { // 不能添加空元素
			return;
		} else if (contains(element)) {
			return;
		} else if (index < 0) {
			index = 0;
		} else if (index > size) {
			// An out-of-range index is clamped rather than rejected, so index 99 on a list of 3
			// appends at position 3.
			index = size;
		}
		// 空间足够否？
		if (size == objectArray.length) {
			increaseCapacity();
		}
		// 添加下标之前
		if (index < size) {
			// Runs after any growth so the shift always has room; moving the tail right by one
			// frees objectArray[index].
			System.arraycopy(objectArray, index, objectArray, index + 1, size
					- index);
		}
		// 添加到最后
		objectArray[index] = element;
		size++;

	}

	/**
	 * 添加对象
	 * 
	 * @param value
	 */
	public void add(Object value) {
		if (value == null) { // 不能添加空元素
			return;
		}
		if (contains(value)) { // 防止相同JAVA对象出现在集合中
			return;
		}
		// 空间足够否？
		if (size == objectArray.length) {
			increaseCapacity();
		}
		objectArray[size++] = value;
	}

	/**
	 * 把一个数组里面的所有对象加入链表
	 * 
	 * @param array
	 *            ：要加入的对象
	 */
	public void addAll(Object array[]) {
		// 是否超长: size + array.length - objectArray.length也就是超过原长度的值
		if (objectArray.length < size + array.length) {
			// Grows by exactly the shortfall, not by growth percent: size 8, length 10, 5 new
			// items gives length 13. Nulls and duplicates are skipped below, so fewer than
			// array.length may be added.
			increaseCapacity(size + array.length - objectArray.length);
		}
		// 利用添加方法，不允许添加重复的和空的。
		for (int i = 0; i < array.length; i++) {
			// i ： 对象数组
			if (array[i] != null && !contains(array[i])) {
				objectArray[size++] = array[i];
			}
		}
		return;
	}

	/**
	 * 删除所有的元素
	 */
	public void clear() {
		for (int i = 0; i < size; i++) {
			objectArray[i] = null;
		}
		size = 0;
	}

	/**
	 * 判断链表是否包含某元素
	 * 
	 * @param element
	 * @return
	 */
	public boolean contains(Object element) {
		return indexOf(element) > -1; // 没有找到返回-1
	}

	/**
	 * 获得指定下标的元素
	 * 
	 * @param index
	 * @return
	 */
	public Object get(int index) {
		if (size < 1 || (index < 0 || index >= size)) {
			return null;
		}
		return objectArray[index];
	}

	/**
	 * 获得最后一个元素
	 * 
	 * @return
	 */
	public Object getLast() {
		// No bounds check, unlike get: on an empty list this reads index -1 and throws
		// ArrayIndexOutOfBoundsException.
		return objectArray[size - 1];
	}

	/**
	 * 顺向查找指定元素下标
	 * 
	 * @param element
	 * @return
	 */
	public int indexOf(Object element) {
		if (element == null) {
			return -1;
		}
		if (size < 1) {
			return -1;
		}
		for (int i = 0; i < size; i++) {
			// Compares identity, not equals(), so two equal but distinct objects both count as
			// absent from each other.
			if (objectArray[i] == element) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 判断链表是否为空
	 * 
	 * @return
	 */
	public boolean isEmpty() {
		return size == 0;
	}
	//暂未实现
	public void reverse() {
	
		
	}

	/**
	 * 删除指定下标的元素
	 * 
	 * @param index
	 * @return
	 */
	public Object remove(int index) {

		// 如果链表中无任何元素则返回空
		// 如果下标非法，也是返回空
		Object e = null;
		if (size < 1 || (index < 0 || index >= size)) {
			return e;
		}
		e = objectArray[index]; // 备份
		objectArray[index] = null; // 删除
		size--; // 更新计数
		if (index < size) {
			System.arraycopy(objectArray, index + 1, objectArray, index, size
					- index);
			// Clears the old last slot after the shift so the array holds no stale reference
			// beyond size.
			objectArray[size] = null;
		}
		return e;
	}

	/**
	 * 删除指定元素
	 * 
	 * @param element
	 */
	public void remove(Object element) {
		int i = indexOf(element);
		if (i > -1) {
			remove(i);
		}
	}

	/**
	 * 替换指定下标的元素
	 * 
	 * @param index
	 * @param element
	 */
	public void set(int index, Object element) {

		if (size < 1 || (index < 0 || index >= size)) {
			return;
		}
		if (element == null) {
			// Setting null removes the element instead, which shifts later indexes down by one and
			// shrinks size.
			remove(index);
		} else {
			objectArray[index] = element;
		}
	}

	/**
	 * 获得链表中元素的个数
	 * 
	 * @return
	 */
	public int size() {

		return size;
	}

	/*
	 * 返回当前对象内存放的所有元素的克隆Object[]数组.
	 */
	public Object[] toArray() {
		// 创建要返回的对象
		Object[] array = new Object[size];
		// 复制对象数组
		System.arraycopy(objectArray, 0, array, 0, size);
		// 返回复制的Object数组
		return array;
	}

	public Object[] toArray(int beginIndex, int length) {
		// 只返回规定范围

		// 如果指定的长度超过元素个数，那么返回所有数据
		if (length > size) {
			// beginIndex is ignored in this branch; a length of at most size with a large
			// beginIndex makes arraycopy throw.
			return toArray();
		}
		Object[] array = new Object[length];
		System.arraycopy(objectArray, beginIndex, array, 0, length);
		return array;
	}

	// 将当前集合中的元素装入anArray[]中
	public Object[] toArray(Object anArray[]) {
		if (anArray.length < size) {
			// Does not grow the caller's array; slots past size in anArray are left untouched.
			throw new ArrayStoreException();
		}
		System.arraycopy(objectArray, 0, anArray, 0, size); // 复制
		return anArray;
	}

	/**
	 * 返回字符串（不包含元素内容）
	 */
	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append("ArrayList:[ ");
		s.append(" ]");
		return s.toString();
	}

	/**
	 * 重新计划数组的空间。配合increaseCapacity(int)方法使用吧。 用于初始化等。
	 */
	public void trimToSize() {
		// 分配新数组空间
		Object temp[] = new Object[size];
		// 复制数据
		System.arraycopy(objectArray, 0, temp, 0, size);
		// 更新数组指针
		objectArray = temp;
	}

}
