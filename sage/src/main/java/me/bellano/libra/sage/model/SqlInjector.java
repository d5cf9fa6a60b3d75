/*
 * Fills the String setters of objects of one class with the SQL that calls bound procedures and
 * functions. The constructor indexes the class's public methods that take one String, keyed by
 * lower-cased name. bind links a procedure or function to a setter through that index, and inject
 * invokes each linked setter with the execSql() text of its binding.
 */
package me.bellano.libra.sage.model;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import me.bellano.libra.sage.model.operator.ClassNotMatchException;
import me.bellano.libra.sage.model.operator.InjectException;
import me.bellano.libra.sage.model.operator.Injector;

import org.apache.log4j.Logger;

public class SqlInjector implements Injector {

	protected Logger logger = Logger.getLogger(getClass());

	private final Class<?> cls;

	private final Map<String, SqlProcedure> pmap = new LinkedHashMap<String, SqlProcedure>();

	private final Map<String, Method> mmap = new LinkedHashMap<String, Method>();

	private final Map<String, SqlFunction> fmap = new LinkedHashMap<String, SqlFunction>();

	public SqlInjector(Class<?> cls){
		if(cls == null)throw new NullPointerException();
		this.cls = cls;
		// getMethods includes inherited public methods; two methods whose names differ only by
		// letter case share a key, and the later one wins.
		for(Method m : cls.getMethods()){
			Class<?>[] cs = m.getParameterTypes();
			if(cs.length == 1 && cs[0].equals(String.class)){
				mmap.put(m.getName().toLowerCase(), m);
			}
		}
	}

	public void bind(SqlFunction sf, String value) throws NoSuchMethodException{
		// Lower-casing and dropping underscores lets "user_name" match setUserName(String) through
		// the key "setusername". Binding the same key again replaces the earlier binding.
		String key = value.toLowerCase().replace("_", "");
		if(mmap.containsKey("set"+key))fmap.put(key, sf);
		else{
			logger.error(cls+"没有相关方法set"+value+"(String)");
			throw new NoSuchMethodException();
		}
	}

	public void bind(SqlProcedure sp, String value) throws NoSuchMethodException{
		String key = value.toLowerCase().replace("_", "");
		if(mmap.containsKey("set"+key))pmap.put(key, sp);
		else{
			logger.error(cls+"没有相关方法set"+value+"(String)");
			throw new NoSuchMethodException();
		}
	}

	public Map<String, SqlFunction> getFunctionBindings() {
		return fmap;
	}

	public Map<String, SqlProcedure> getProcedureBindings() {
		return pmap;
	}

	public Class<?> getSupportClass() {
		return cls;
	}

	@Override
	public void inject(Object obj) throws InjectException, ClassNotMatchException {
		if(cls.isInstance(obj)){
			// Procedures are injected before functions, each in bind order, so a key bound both
			// ways ends with the function's SQL. The first failing setter stops injection, and the
			// setters already invoked keep their values.
			for(String key : pmap.keySet()){
				try {
					mmap.get("set"+key).invoke(obj, pmap.get(key).execSql());
				} catch (Exception e) {
					logger.error("对象注入失败"+key);
					throw new InjectException();
				}
			}
			for(String key : fmap.keySet()){
				try {
					mmap.get("set"+key).invoke(obj, fmap.get(key).execSql());
				} catch (Exception e) {
					logger.error("对象注入失败"+key);
					throw new InjectException();
				}
			}
		}else{
			logger.error("对象"+obj+"和注入器的类型"+getSupportClass()+"不匹配！");
			throw new ClassNotMatchException();
		}
	}

}
