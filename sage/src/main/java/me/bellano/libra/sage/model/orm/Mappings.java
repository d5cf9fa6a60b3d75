package me.bellano.libra.sage.model.orm;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import me.bellano.libra.sage.model.SqlFactory;
import me.bellano.libra.sage.model.SqlVar;

/**
 * 系统高层映射管理器，用以管理所有的高层映射
 * 
 * @see Mapping
 * 
 *
 */
public class Mappings {

	/**
	 * 校验是否存在指定方法，不存在则返回null
	 * 
	 * @param cls
	 *            执行对象类
	 * @param name
	 *            目标方法名称
	 * @param params
	 *            输入参数列表
	 * @return 执行方法
	 */
	public static Method findMethod(Class<?> cls, String name, Class<?>... params) {
		try {
			return cls.getMethod(name, params);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/**
	 * fetchById名称标准方法
	 */
	public static String FETCH_BY_ID = "fetchById";

	/**
	 * Explicitly registered mappings. They shadow the on-demand ones in bak, and only these are
	 * returned by getAll.
	 */
	private final Map<Class<?>, Mapping<?>> mapping = new LinkedHashMap<Class<?>, Mapping<?>>();
	private final Map<Class<?>, Mapping<?>> bak = new LinkedHashMap<Class<?>, Mapping<?>>();
	private final PackUtils pu;

	private Map<Class<?>, Class<?>> prime = new LinkedHashMap<Class<?>, Class<?>>();

	/**
	 * 构造映射，用以默认的数据组装=我方数据类型 数据提取=我却数据类型
	 * 
	 * @param pu
	 *            数据转换映射器
	 */
	public Mappings(PackUtils pu) {
		prime.put(String.class, String.class);
		prime.put(Integer.class, int.class);
		prime.put(Long.class, long.class);
		prime.put(Float.class, float.class);
		prime.put(Double.class, double.class);
		this.pu = pu;
	}

	/**
	 * 构造映射，用以默认的数据组装=我方数据类型 数据提取=我却数据类型
	 * 
	 * @param pu
	 *            数据转换映射器
	 * @param coll
	 *            映射集合
	 */
	public Mappings(PackUtils pu, Collection<Mapping<?>> coll) {
		this(pu);
		for (Mapping<?> mp : coll) {
			register(mp);
		}
	}

	/**
	 * 获取所有的映射
	 * 
	 * @return 所有的映射
	 */
	public Collection<Mapping<?>> getAll() {
		return mapping.values();
	}

	/**
	 * 通过类获取映射实例
	 * 
	 * @param <T>
	 *            指定类
	 * @param cls
	 *            指定类的Class实例
	 * @return 映射实例
	 * @throws MappingException
	 *             映射异常
	 */
	@SuppressWarnings("unchecked")
	public <T> Mapping<T> getMapping(Class<T> cls) throws MappingException {
		// Lookup order is registered, then cached, then newly created. The new one is cached so
		// its construction checks and filterMapping run once per class.
		Mapping<T> m = (Mapping<T>) mapping.get(cls);
		if (m == null) {
			m = (Mapping<T>) bak.get(cls);
			if (m == null) {
				m = SqlFactory.newMapping(cls);
				bak.put(cls, m);
			}
		}
		return m;
	}

	/**
	 * 数据转换工具
	 * 
	 * @see PackUtils
	 * @return 数据转换工具
	 */
	public PackUtils getPackUtils() {
		return pu;
	}

	/**
	 * 判断是否为预定义类型
	 * 
	 * @param cls
	 *            所判断的类类型
	 * @return 是否为预定义类型
	 */
	public boolean isPrimary(Class<?> cls) {
		return prime.containsKey(cls);
	}

	/**
	 * 通过字段打包数据，该方法只能在明确指明需要封装组装数据为数据包时调用
	 * 
	 * @param obj
	 *            字段中所有对应的值
	 * @param sqlVars
	 *            字段名称
	 * @return 数据包
	 * @see PackUtils
	 * @throws PackException
	 *             打包异常
	 */
	public DataPack pack(Object[] obj, SqlVar[] sqlVars) throws PackException {
		try {
			// Going through reflection turns an exception thrown inside the constructor, such as
			// obj being shorter than sqlVars, into InvocationTargetException and then
			// PackException.
			Constructor<DataPack> c = DataPack.class.getConstructor(SqlVar[].class, Object[].class);
			return c.newInstance(sqlVars, obj);
		} catch (SecurityException e) {
			throw new PackException(e);
		} catch (NoSuchMethodException e) {
			throw new PackException(e);
		} catch (IllegalArgumentException e) {
			throw new PackException(e);
		} catch (InstantiationException e) {
			throw new PackException(e);
		} catch (IllegalAccessException e) {
			throw new PackException(e);
		} catch (InvocationTargetException e) {
			throw new PackException(e);
		}
	}

	/**
	 * 封装数据，根据指定的类指定合适的实体组装数据返回指定的类型
	 * 
	 * @param <T>
	 *            返回的封装实体
	 * @param obj
	 *            数据库值，被映射的值
	 * @param sqlVars
	 *            映射字段，与输入值字段一致，与名称，与数据库输出字段一致
	 * @param cls
	 *            需要的结果
	 * @return Java类
	 * @throws PackException
	 *             封装数据时候出现异常
	 */
	public <T> T pack(Object[] obj, SqlVar[] sqlVars, Class<T> cls) throws PackException {
		// A null row yields null. A null cls, or DataPack.class, yields a DataPack.
		if (obj == null)
			return null;
		if (obj.length != sqlVars.length) {
			throw new PackException("参数个数与取值个数不匹配！");
		}
		if (cls != null && !cls.equals(DataPack.class)) {
			if (isPrimary(cls)) {
				if (1 != obj.length) {
					throw new PackException("参数个数与取值个数不匹配！");
				}
				// obj[0] must be non-null here, or a NullPointerException escapes unwrapped.
				if (obj[0].getClass().equals(cls)) {
					return (T) obj[0];
				} else {
					try {
						// Other values go through the target's valueOf(String). Long 5 becomes "5"
						// and Integer 5, but Double 5.0 becomes "5.0" and fails as a
						// PackException.
						Method m = cls.getMethod("valueOf", String.class);
						return (T) m.invoke(cls, String.valueOf(obj[0]));
					} catch (SecurityException e) {
						throw new PackException(e);
					} catch (NoSuchMethodException e) {
						throw new PackException(e);
					} catch (IllegalArgumentException e) {
						throw new PackException(e);
					} catch (IllegalAccessException e) {
						throw new PackException(e);
					} catch (InvocationTargetException e) {
						throw new PackException(e);
					}
				}
			} else {
				Mapping<T> mp;
				try {
					mp = getMapping(cls);
				} catch (MappingException e) {
					throw new PackException(e);
				}
				try {
					T t = mp.newInstance();
					// Every column needs a setter. One missing setter aborts the whole row.
					for (int i = 0; i < sqlVars.length; i++) {
						setValueOf(t, mp.getSetterMethod(sqlVars[i]), obj[i]);
					}
					return t;
				} catch (InstantiationException e) {
					throw new PackException(e);
				} catch (IllegalAccessException e) {
					throw new PackException(e);
				} catch (IllegalArgumentException e) {
					throw new PackException(e);
				} catch (NoSuchMethodException e) {
					throw new PackException(e);
				}
			}
		}
		// The returned DataPack is cast to T, which holds only when cls is null or DataPack.class.
		return (T) pack(obj, sqlVars);
	}

	/**
	 * 通过类注册一个映射表
	 * 
	 * @param <T>
	 *            指定类
	 * @param cls
	 *            指定Class实例
	 * @param mapping
	 *            映射文本表格，格式看类API源码
	 * @see MappingImpl
	 * @throws MappingException
	 *             映射异常
	 */
	public <T> void register(Class<T> cls, String mapping) throws MappingException {
		register(SqlFactory.newMapping(cls, mapping));
	}

	/**
	 * 注册一个映射表
	 * 
	 * @param <T>
	 *            指定类
	 * @param mp
	 *            映射表实例
	 */
	public <T> void register(Mapping<T> mp) {
		// Registering the same class again replaces the earlier mapping. Any entry in bak stays
		// but is shadowed.
		mapping.put(mp.getDefinedClass(), mp);
	}

	/**
	 * 在指定类中设置字段值，注意：非必须情况下，请用{@link #pack(Object[], SqlVar[])}真正打包数据
	 * 
	 * @param <T>
	 *            指定类
	 * @param t
	 *            指定类实例
	 * @param m
	 *            方法对象
	 * @param obj
	 *            被设置值
	 * @throws PackException
	 *             封装时异常
	 */
	protected <T> void setValueOf(T t, Method m, Object obj) throws PackException {
		try {
			// The raw value is converted to the setter's single parameter type before the call.
			m.invoke(t, pu.pack(obj, m.getParameterTypes()[0]));
		} catch (IllegalArgumentException e) {
			throw new PackException(e);
		} catch (IllegalAccessException e) {
			throw new PackException(e);
		} catch (InvocationTargetException e) {
			throw new PackException(e);
		}
	}

	/**
	 * 设置某个实体字段值，注意：非必须情况下，请用{@link #pack(Object[], SqlVar[])}真正打包数据
	 * 
	 * @param <T>
	 *            指定类
	 * @param t
	 *            指定类实例
	 * @param sqlVar
	 *            字段
	 * @param value
	 *            设置的值
	 * @throws PackException
	 *             封装异常
	 */
	@SuppressWarnings("unchecked")
	public <T> void setValueOf(T t, SqlVar sqlVar, Object value) throws PackException {
		if (t != null) {
			try {
				// The mapping is chosen by the runtime class of t, not by the declared T.
				Mapping<T> mp = (Mapping<T>) getMapping(t.getClass());
				setValueOf(t, mp.getSetterMethod(sqlVar), value);
			} catch (MappingException e) {
				throw new PackException(e);
			} catch (NoSuchMethodException e) {
				throw new PackException(e);
			}
		} else {
			throw new PackException("对象为null", new NullPointerException());
		}
	}

	/**
	 * 解包数据，将指定的Java对象根据映射表提取为可插入数据库的数据
	 * 
	 * @param <T>
	 *            Java类
	 * @param obj
	 *            Java对象
	 * @param sqlVars
	 *            映射表格字段
	 * @return 数据库所需的值
	 * @throws PackException
	 *             组装异常
	 */
	@SuppressWarnings("unchecked")
	public <T> Object[] unpack(T obj, SqlVar[] sqlVars) throws PackException {
		// obj must be non-null. A primary value becomes a one-element array of its own class, e.g.
		// Integer[]{obj}.
		if (isPrimary(obj.getClass())) {
			if (sqlVars.length != 1) {
				throw new PackException("参数个数与取值个数不匹配！");
			}
			Object[] x = (Object[]) Array.newInstance(obj.getClass(), 1);
			x[0] = obj;
			return x;
		} else if (obj instanceof DataPack) {
			// Returns the DataPack's own array, so changes to the result show in the pack.
			return ((DataPack) obj).getValues();
		} else {
			try {
				Mapping<T> mp = (Mapping<T>) getMapping(obj.getClass());
				Object[] o = new Object[sqlVars.length];
				for (int i = 0; i < sqlVars.length; i++) {
					try {
						// Each getter result goes through pu.unpack, so an IdMapping field is
						// stored as its id.
						o[i] = pu.unpack(mp.getGetterMethod(sqlVars[i]).invoke(obj));
					} catch (IllegalArgumentException e) {
						throw new PackException(e);
					} catch (IllegalAccessException e) {
						throw new PackException(e);
					} catch (InvocationTargetException e) {
						throw new PackException(e);
					} catch (NoSuchMethodException e) {
						throw new PackException(e);
					}
				}
				return o;
			} catch (MappingException e) {
				throw new PackException(e);
			}
		}
	}

}
