/*
 * Converts a SQL model between its XML form and its in-memory objects, in both directions. On
 * reading, XmlReader sorts the root's child elements by name into sections and handles them in a
 * fixed order: info, pack-utils, then types, tables, mappings, functions, procedures, injectors
 * and call. A SqlFactory built from the SqlInfo is created after the first two sections, and every
 * later section finds earlier objects through it. On writing, a fresh XmlWriter gathers every
 * type, table, function and procedure reachable from the database and emits them in that same
 * order. Both directions share the element and attribute name constants declared below.
 */
package me.bellano.libra.sage.model.xml;

import java.beans.PropertyEditor;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.bellano.libra.sage.core.dialect.Dialect;
import me.bellano.libra.sage.core.dialect.SqlDialect;
import me.bellano.libra.sage.model.SqlDatabase;
import me.bellano.libra.sage.model.SqlFactory;
import me.bellano.libra.sage.model.SqlFunction;
import me.bellano.libra.sage.model.SqlInfo;
import me.bellano.libra.sage.model.SqlInjector;
import me.bellano.libra.sage.model.SqlProcedure;
import me.bellano.libra.sage.model.SqlTable;
import me.bellano.libra.sage.model.SqlType;
import me.bellano.libra.sage.model.SqlVar;
import me.bellano.libra.sage.model.SqlVarType;
import me.bellano.libra.sage.model.format.FormatSql;
import me.bellano.libra.sage.model.format.IndentFormat;
import me.bellano.libra.sage.model.format.NameToNumberFormat;
import me.bellano.libra.sage.model.format.NumberToNameFormat;
import me.bellano.libra.sage.model.format.SqlFormatException;
import me.bellano.libra.sage.model.object.AbstractSql;
import me.bellano.libra.sage.model.object.SqlObject;
import me.bellano.libra.sage.model.operator.FunctionManager;
import me.bellano.libra.sage.model.operator.ManagerArray;
import me.bellano.libra.sage.model.operator.ManagerObjects;
import me.bellano.libra.sage.model.operator.ManagerTypes;
import me.bellano.libra.sage.model.operator.ProcedureManager;
import me.bellano.libra.sage.model.operator.SQLExistsException;
import me.bellano.libra.sage.model.operator.SQLNotExistsException;
import me.bellano.libra.sage.model.operator.TableManager;
import me.bellano.libra.sage.model.operator.VarManager;
import me.bellano.libra.sage.model.orm.Mapping;
import me.bellano.libra.sage.model.orm.MappingException;
import me.bellano.libra.sage.model.orm.PackUtils;
import me.bellano.libra.sage.model.token.ParamNotMatchException;
import me.bellano.libra.sage.model.token.ProcedureToken;
import me.bellano.libra.xml.AbstractXmlParser;
import me.bellano.libra.xml.XmlParserException;

import org.apache.log4j.Logger;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * SQL解析器
 * 
 */
public class SqlParser extends AbstractXmlParser<SqlFactory, SqlInfo> {
	

	/**
	 * Holds four collections, one each for types, tables, functions and procedures. init clears
	 * and refills them, so each save starts from an empty state; store builds a new writer for
	 * every call.
	 */
	private static class XmlWriter {
		/**
		 * When an object is already present, add raises SQLExistsException, and the callers below
		 * swallow it, so each collection keeps one entry per object.
		 */
		private ManagerTypes motp = new ManagerTypes();
		private ManagerObjects<SqlTable> mot = new ManagerObjects<SqlTable>(SqlTable.class);
		private ManagerObjects<SqlFunction> mof = new ManagerObjects<SqlFunction>(SqlFunction.class);
		private ManagerObjects<SqlProcedure> mop = new ManagerObjects<SqlProcedure>(SqlProcedure.class);
		
		/**
		 * beauty is the dialect's formatter, passed in by store; indent is applied to its output
		 * afterwards.
		 */
		private final FormatSql beauty;
		private final FormatSql indent;
		
		XmlWriter(FormatSql beauty) {
			this.beauty = beauty;
			indent = new IndentFormat();
		}
		
		/**
		 * The newline-and-tab text node put before each element puts every top-level entry on its
		 * own indented line.
		 */
		private void add(Element e, Element root) {
			root.addText("\n\t");
			root.add(e);
		}
		
		/**
		 * initMO runs before the add, so whatever t refers to is gathered before t itself; a
		 * duplicate t is skipped silently.
		 */
		private <T extends SqlObject> void addAll(ManagerObjects<T> mo, T[] ts) {
			for(T t: ts) {
				initMO(t);
				try {
					mo.add(t);
				} catch (SQLExistsException e) {
				}
			}
		}
		
		/**
		 * Builds text in the form the reader's c pattern reads back: "#name{ 'v1','v2'; ... }",
		 * with one row per token array. For example, procedure p with a single row {1, tom} gives
		 * "#p{\n\t\t\t'1','tom';\n\t\t}". A null or empty queue writes no call element.
		 */
		private void addCallElement(Queue<ProcedureToken> id, Element root) {
			if(id == null || id.size() == 0) {
				return;
			}
			String value = "";
			for(ProcedureToken spt: id) {
				value += "\n\t\t#" + spt.getSqlProcedure().getName() + "{";
				for(Object[] row: spt.getTokens()) {
					value +=  "\n\t\t\t";
					for(int i=0; i < row.length - 1; i++) {
						value += "\'" + row[i] + "\',";
					}
					value += "\'" + row[row.length - 1] + "\';";
				}
				value += "\n\t\t}\n";
			}
			root.addText("\n\t");
			Element c = root.addElement(CALL);
			c.addText(value + "\t");
		}

		/**
		 * Vars and the single out var go through idAttr, so they are written as getId values;
		 * tables are written as space-separated names, and the SQL body becomes the element text.
		 */
		private void addFunctionElement(SqlFunction sf, boolean number2name, Element root) throws SqlFormatException {
			Element e = getQElement(FUNCTION, root);
			addhead(sf, e);
			idAttr(e, VAR, sf.getVars());
			attr(e, TABLE, sf.getTables());
			// 返回
			idAttr(e, RETURN, new SqlVar[] {sf.getOutVar()});
			// SQL语句
			e.addText(formatSql(sf, sf.getSql(), number2name));
			add(e, root);
		}

		/**
		 * 存储例程头部
		 * @param t			例程
		 * @param e			头部节点
		 */
		private <T extends AbstractSql> void addhead(T t, Element e) {
			// The prefix is written only when it differs from the info's own prefix. mask is
			// written only when false, because the reader treats a missing mask as true, so either
			// way the value survives a round trip.
			String prefix = t.getPrefix();
			if(prefix != null && !prefix.equals(t.getSqlInfo().getPrefix())) {
				e.addAttribute(PREFIX, t.getPrefix());
			}
			e.addAttribute(NAME, t.getName());
			if(!t.getMask()) {
				e.addAttribute(MASK, "false");
			}
		}

		/**
		 * Each binding becomes a child element that pairs the bound object's name with the binding
		 * key, written under the method attribute, which parserInjector reads back.
		 */
		private void addInjectorElement(SqlInjector si, Element root) {
			Element e = getQElement(INJECTOR, root);
			e.addAttribute(CLASS, si.getSupportClass().getName());
			Map<String, SqlProcedure> pm = si.getProcedureBindings();
			for(String key: pm.keySet()) {
				e.addElement(PROCEDURE)
				.addAttribute(NAME, pm.get(key).getName())
				.addAttribute(INJECTOR_METHOD, key);
			}
			Map<String, SqlFunction> fm = si.getFunctionBindings();
			for(String key: fm.keySet()) {
				e.addElement(FUNCTION)
				.addAttribute(NAME, fm.get(key).getName())
				.addAttribute(INJECTOR_METHOD, key);
			}
			add(e, root);
		}

		/**
		 * An empty map writes nothing. Otherwise one mapping child is written per mapping, and its
		 * value is m.toString(), which parserMappings passes back to register together with the
		 * class and table.
		 */
		private void addMappingsElement(Map<SqlTable, Collection<Mapping<?>>> map, Element root) {
			if(map.size() == 0) {
				return;
			}
			Element e = getQElement(MAPPINGS, root);
			for(SqlTable t: map.keySet()) {
				for(Mapping<?> m: map.get(t)) {
					Element ie = e.addElement(MAPPING);
					ie.addAttribute(CLASS, m.getDefinedClass().getName());
					ie.addAttribute(TABLE, t.getName());
					ie.addAttribute(VALUE, m.toString());
				}
			}
			add(e, root);
		}

		private void addPackUtilsElement(PackUtils pu, Element root) {
			Collection<Class<?>> editors = pu.values();
			// The pack-utils element is written only when at least one editor class is registered.
			if(editors.size() > 0) {
				Element e = getQElement(PACK_UTILS, root);
				for(Class<?> cls: editors) {
					e.addElement(PROPERTY_EDITOR).addAttribute(CLASS, cls.getName());
				}
				add(e, root);
			}
		}

		/**
		 * Same layout as a function, plus the names of the functions it uses, and every out var
		 * rather than just one.
		 */
		private void addProcedureElement(SqlProcedure sp, boolean number2name, Element root) throws SqlFormatException {
			Element e = getQElement(PROCEDURE, root);
			addhead(sp, e);
			idAttr(e, VAR, sp.getVars());
			attr(e, TABLE, sp.getTables());
			attr(e, FUNCTION, sp.getFunctions());
			// 返回
			idAttr(e, RETURN, sp.getOutVars());
			// SQL语句
			e.addText(formatSql(sp, sp.getSql(), number2name));
			add(e, root);
		}

		/**
		 * Writes the key, unique, notnull and foreign sub-elements, plus the var ids. A
		 * sub-element appears only when its list is non-empty.
		 */
		private void addTableElement(SqlTable st, Element root) {
			Element troot = getQElement(TABLE, root);
			addhead(st, troot);
			// 主键设置
			attr(troot, KEY, VAR, root, st.getPrimaryKeys());
			// auto-increment can only be attached when a key element was actually written, which
			// is why the element(KEY) check is needed.
			if(st.isAutoIncrement() && troot.element(KEY) != null) {
				troot.element(KEY).addAttribute(AUTO_INCREMENT, "true");
			}
			// 唯一
			attr(troot, UNIQUE, VAR, root, st.getUniqueVars());
			// Not-null vars that are unique, foreign keys or keys are left out of notnull;
			// duplicates are dropped as add reports them.
			ManagerObjects<SqlVar> mo = new ManagerObjects<SqlVar>(SqlVar.class);
			for(SqlVar v: st.getNotNullVars()) {
				if(st.isUnique(v.getName()) || st.isForeignKey(v.getName()) || st.isKey(v.getName())) {
					continue;
				}
				try {
					mo.add(v);
				} catch (SQLExistsException e) {
				}
			}
			// 非空
			attr(troot, NOTNULL, VAR, root, mo.getAll());
			idAttr(troot, VAR, st.getVars());
			fkeyAttr(troot, FOREIGN, VAR, st);
			add(troot, root);
			
		}

		/**
		 * id is the type's index, which the reader passes back to createType. length is written
		 * only when the type has one, and the default is written as it stands.
		 */
		private void addTypeElement(SqlType st, Element root) {
			Element vroot = getQElement(TYPE, root);
			vroot.addAttribute(ID, String.valueOf(st.getIndex()));
			vroot.addAttribute(NAME, st.getJdbcName());
			if(st.hasLength()) {
				vroot.addAttribute(LENGTH, String.valueOf(st.getLength()));
			}
			vroot.addAttribute(DEFAULT, st.getDefaultValue());
			add(vroot, root);
		}

		/**
		 * TS -> ATTRNAME="name1 name2 name3 ... "
		 * @param e
		 * @param attrName
		 * @param st
		 */
		protected <T extends SqlObject> void attr(Element e, String sub, String attrName, Element root, T...st) {
			// The sub-element is made in the root's namespace but attached to e only if attr gave
			// it an attribute, so an empty list leaves no element behind.
			Element se = getQElement(sub, root);
			if(attr(se, attrName, st)) {
				e.add(se);
			}
		}

		/**
		 * Names are joined with single spaces and trimmed, so tables a and b give "a b". An empty
		 * array adds nothing and returns false.
		 */
		protected <T extends SqlObject> boolean attr(Element e, String attrName, T...st) {
			String attr = "";
			for(T t: st) {
				attr += t.getName() + " ";
			}
			if(!attr.equals("")) {
				e.addAttribute(attrName, attr.trim());
			}
			return !attr.equals("");
		}

		/**
		 * Each foreign key is written as "var=table.var", separated by spaces, which is the form
		 * the reader's pv pattern expects, e.g. "uid=user.id".
		 */
		protected void fkeyAttr(Element e, String sub, String attrName, SqlTable st) {
			String attr = "";
			for(SqlVar v: st.getForeignKeys()) {
				attr +=  v.getName() + "=" + st.getForeignTable(v.getName()).getName() + "." 
						+ st.getForeignKey(v.getName()).getName() + " ";
			}
			if(!attr.equals("")) {
				e.addElement(sub).addAttribute(attrName, attr.trim());
			}
		}

		/**
		 * number2name picks NumberToNameFormat, otherwise NameToNumberFormat. The dialect
		 * beautifier then runs, then indentation, and the result is wrapped in a newline before
		 * and newline-tab after so the closing tag lines up.
		 */
		private String formatSql(Object obj, String sql, boolean number2name) throws SqlFormatException {
			if(number2name) {
				sql = new NumberToNameFormat(obj).format(sql);
			} else {
				sql = new NameToNumberFormat(obj).format(sql);
			}
			return "\n" + indent.format(beauty.format(sql)) + "\n\t";
		}

		/**
		 * 自定义Qualified name获取元素
		 * @param local
		 * @param root
		 * @return
		 */
		private Element getQElement(String local, Element root) {
			// The element is created detached but in the root's namespace, so children match the
			// document's namespace; each caller decides whether to attach it.
			return DocumentHelper.createElement(
					DocumentHelper.createQName(local, root.getNamespace()));
		}

		/**
		 * TS -> id1 id2 id3 ...
		 * @param e
		 * @param attrName
		 * @param st
		 */
		protected <T extends SqlObject> void idAttr(Element e, String attrName, T...st) {
			// Works like attr, but joins getId values instead of names.
			String attr = "";
			for(T t: st) {
				attr += t.getId() + " ";
			}
			if(!attr.equals("")) {
				e.addAttribute(attrName, attr.trim());
			}
		}

		/**
		 * info/sql gets "all" when the info supports all databases, otherwise the data source's
		 * dialect name; parserInfo reads this text back.
		 */
		private void init(SqlDatabase sl, Element root) {
			// info
			root.addElement(INFO).addElement(INFO_SQL).addText(
					sl.getSqlInfo().isSupportAllDatabases() ? 
							SqlParser.INFO_SQL_ALL :
								sl.getJdbcUtils().getDialect().getDialectName());
			// roots
			motp.clear();
			motp.addAll(sl.getTypes());
			
			mot.clear();
			mot.addAll(sl.getTables());
			
			mof.clear();
			mof.addAll(sl.getFunctions());
			
			mop.clear();
			mop.addAll(sl.getProcedures());
			
			// After the direct members are collected, initMO(sl) also pulls in the database's
			// types and anything its managers reference that was not already present.
			initMO(sl);
		}

		/**
		 * Each interface is checked on its own, so one object can add to several collections. The
		 * type of every var is collected, so each type in use gets a type element. Tables,
		 * functions and procedures go through addAll, which calls initMO again on each of them.
		 */
		private<T extends SqlObject> void initMO(T obj) {
			if(obj instanceof SqlDatabase) {
				for(SqlType t: ((SqlDatabase)obj).getTypes()) {
					try {
						motp.add(t);
					} catch (SQLExistsException e) {
					}
				}
			}
			if(obj instanceof VarManager) {
				for(SqlVar t: ((VarManager)obj).getVars()) {
					try {
						motp.add(t.getType());
					} catch (SQLExistsException e) {
					}
				}
			}
			if(obj instanceof TableManager) {
				addAll(mot, ((TableManager)obj).getTables());
			}
			if(obj instanceof FunctionManager) {
				addAll(mof, ((FunctionManager)obj).getFunctions());
			}
			if(obj instanceof ProcedureManager) {
				addAll(mop, ((ProcedureManager)obj).getProcedures());
			}
		}

		/**
		 * Types, tables, functions, procedures, injectors and call are written in the same order
		 * the reader processes its sections. The table mappings are gathered during the table pass
		 * and written after call.
		 */
		void save(Element root, SqlDatabase sl, boolean number2name) throws IOException, SqlFormatException {
			init(sl, root);
			// types
			for(SqlType t: motp.getAll()) {
				addTypeElement(t, root);
			}
			// tables
			Map<SqlTable, Collection<Mapping<?>>> map = new LinkedHashMap<SqlTable, Collection<Mapping<?>>>();
			for(SqlTable t: mot.getAll()) {
				addTableElement(t, root);
				// Each table's mappings come from its own JdbcUtils. Only non-empty collections
				// are kept, and the LinkedHashMap keeps them in table order.
				Collection<Mapping<?>> mappings = t.getJdbcUtils().getMappings().getAll();
				if(mappings.size() > 0) {
					map.put(t, mappings);
				}
			}
			// functions
			for(SqlFunction f: mof.getAll()) {
				addFunctionElement(f, number2name, root);
			}
			// procedures
			for(SqlProcedure p: mop.getAll()) {
				addProcedureElement(p, number2name, root);
			}
			// injectors
			for(SqlInjector si: sl.getInjectors()) {
				addInjectorElement(si, root);
			}
			// call
			addCallElement(sl.getInitialData(), root);
			// the additional mappings for tables
			addMappingsElement(map, root);
			// pack utils
			addPackUtilsElement(sl.getJdbcUtils().getMappings().getPackUtils(), root);
		}		
	}
	
	/**
	 * Holds no instance fields, only static patterns, so a single shared instance serves every
	 * parse.
	 */
	private static class XmlReader {
		/**
		 * 匹配: name(len,'默认值')
		 * (1)		name
		 * (2)		len
		 * (3)		,'默认值'
		 * (4)		默认值
		 */
		private static final Pattern p = Pattern.compile("([a-zA-Z][0-9a-zA-Z_]+)\\((\\d+)(,'(.*?)')?\\)");
		/**
		 * 匹配: v0 v1 v2 ... vn
		 * (1)		v
		 */
		private static final Pattern v = Pattern.compile("([a-zA-Z][0-9a-zA-Z_]+|\\d+)");
		/**
		 * 匹配: t0 t1 t2 ... tn
		 * (1)		t
		 */
		private static final Pattern t = Pattern.compile("([a-zA-Z][0-9a-zA-Z_]+)");
		/**
		 * 匹配Call
		 * (1)		calledName
		 */
		private static final Pattern c = Pattern.compile("#([a-zA-Z][0-9a-zA-Z_]{0,47})\\{\\s*" +
				"(('[^{}]+'(\\s*,\\s*'[^{}]+')*)\\s*;\\s*)+\\}");
		/**
		 * Splits the call body into rows at each ';', with surrounding whitespace trimmed.
		 */
		private static final Pattern cv = Pattern.compile("\\s*(.+?)\\s*;");
		private static final Pattern cp = Pattern.compile("'(.*?)'");
		/**
		 * 匹配pv0=pt0.pv1 pv1=pt1.pv2
		 * (1)		v
		 * (2)		table
		 * (3)		v
		 */
		private static final Pattern pv = Pattern.compile("([a-zA-Z][0-9a-zA-Z_]*)=([a-zA-Z][0-9a-zA-Z_]*)\\.([a-zA-Z][0-9a-zA-Z_]*)");
		
		/**
		 * Returns "" when either the sub-element or the attribute is missing, so a matcher over
		 * the result simply finds nothing.
		 */
		private String get(Element e, String sub, String attr) {
			Element ee = e.element(sub);
			if(ee == null) {
				return "";
			}
			attr = ee.attributeValue(attr);
			return attr == null ? "" : attr;
		}
		
		/**
		 * Each name is looked up among functions that already exist, so functions must be parsed
		 * before anything that names them. A duplicate is logged and skipped; an unknown name
		 * fails with the element's tag and name. A missing attribute gives an empty array.
		 */
		private SqlFunction[] getFunctions(Element e, String attr, SqlFactory sf) throws XmlParserException {
			String value = e.attributeValue(attr);
			ManagerObjects<SqlFunction> mo = new ManagerObjects<SqlFunction>(SqlFunction.class);
			if(value != null) {
				Matcher m = t.matcher(value);
				while(m.find()) {
					try {
						mo.add(sf.getDatabase().getFunction(m.group(1)));
					} catch (SQLExistsException e1) {
						logger.warn("函数"+m.group(1)+"重复！该函数不再被添加。");
					} catch (SQLNotExistsException e1) {
						throw new XmlParserException("函数"+m.group(1)+"不存在！" + e.getName() + "-" + 
								e.attributeValue(NAME)+"解析失败！");
					}
				}
			}
			return mo.getAll();
		}

		/**
		 * Same as getFunctions, but over tables; an unknown table name fails the parse.
		 */
		private SqlTable[] getTables(Element e, String attr, SqlFactory sf) throws XmlParserException {
			String value = e.attributeValue(attr);
			ManagerObjects<SqlTable> mo = new ManagerObjects<SqlTable>(SqlTable.class);
			if(value != null) {
				Matcher m = t.matcher(value);
				while(m.find()) {
					try {
						mo.add(sf.getDatabase().getTable(m.group(1)));
					} catch (SQLNotExistsException e1) {
						throw new XmlParserException("表格"+m.group(1)+"不存在！" + e.getName() + "-" + 
								e.attributeValue(NAME)+"解析失败！", e1);
					} catch (SQLExistsException e1) {
						logger.warn("表格"+m.group(1)+"重复！该表格不再被添加。");
					}
				}
			}
			return mo.getAll();
		}

		/**
		 * Creates a new var for each pattern-p match, looking its type up by index. Types must
		 * therefore already be registered; an unknown index fails the parse, while a repeated var
		 * name is only logged and skipped.
		 */
		private SqlVar[] getVars(Element e, String attr, SqlFactory sf) throws XmlParserException {
			String vs = e.attributeValue(attr);
			ManagerObjects<SqlVar> mo = new ManagerObjects<SqlVar>(SqlVar.class);
			if(vs != null) {
				Matcher m = p.matcher(vs);
				while(m.find()) {
					try {
						mo.add(sf.createVar(m.group(1), 
								sf.getDatabase().getType(Integer.valueOf(m.group(2))), 
								m.group(4)));
					} catch (SQLNotExistsException e1) {
						throw new XmlParserException("类型序号"+m.group(2)+
								"不存在！" + e.getName() + "-" + e.attributeValue(NAME) + "解析失败！", e1);
					} catch (SQLExistsException e1) {
						logger.warn("字段"+m.group(1)+"重复！该字段不再被添加。");
					}
				}
			}
			return mo.getAll();
		}

		/**
		 * Each "#name{...}" block becomes one ProcedureToken, and its procedure must already
		 * exist. Rows are added in order, and the queue keeps the blocks in document order.
		 */
		private Queue<ProcedureToken> parserCall(Element e, SqlFactory sf) throws XmlParserException {
			Queue<ProcedureToken> calls = new LinkedList<ProcedureToken>();
			Matcher m = c.matcher(e.getTextTrim());
			while(m.find()) {
				// calledName
				ProcedureToken spt = null;
				try {
					spt = new ProcedureToken(sf.getDatabase().getProcedure(m.group(1)));
				} catch (SQLNotExistsException e1) {
					throw new XmlParserException("未找到存储过程" + m.group(1) + ",call解析失败", e1);
				}
				// value
				Matcher mv = cv.matcher(m.group(2));
				while(mv.find()) {
					Matcher mp = cp.matcher(mv.group(1));
					Object[] sv = new Object[spt.getParamSize()];
					// Each quoted value in one row fills the next slot, in order. The array is
					// sized to the procedure's parameter count, so slots with no value stay null,
					// and addTokens decides whether the row is accepted; a value past the last slot
					// lengthens the array, so such a row is refused there too. For example,
					// "'1','tom'" for a two-parameter procedure gives {"1","tom"}.
					for(int i=0; mp.find(); i++) {
						if(i == sv.length)
							sv = Arrays.copyOf(sv, i + 1);
						sv[i] = mp.group(1);
					}
					try {
						spt.addTokens(sv);
					} catch (ParamNotMatchException e1) {
						throw new XmlParserException("CALL值无效！", e1);
					}
				}
				calls.offer(spt);
			}
			return calls;
		}

		private void parserFunction(Element e, SqlFactory sf) throws XmlParserException {
			String prefix = e.attributeValue(PREFIX);
			String name = e.attributeValue(NAME);
			String m = e.attributeValue(MASK);
			// mask is false only when the attribute is exactly "false"; a missing or any other
			// value gives true.
			boolean mask = (m == null || !m.equals("false"));
			// var
			SqlVar[] asv = getVars(e, VAR, sf);
			// table
			SqlTable[] ast = getTables(e, TABLE, sf);
			// return
			SqlVar out = getVars(e, RETURN, sf)[0];
			// call
			String code = e.getTextTrim();
			// A blank body is passed on as null rather than as an empty string.
			if(code.equals("")) {
				code = null;
			}
			try {
				sf.createFunction(prefix, name, mask, asv, ast, out, code);
			} catch (SQLExistsException e1) {
				throw new XmlParserException("函数" + name + "已经存在！定义重复！", e1);
			}
		}

		/**
		 * The text "all" marks the info as supporting all databases and takes the data source's
		 * dialect. Any other text must equal a Dialect constant's name in lower case, and that
		 * constant's SqlDialect must be the data source's own dialect; otherwise the parse fails.
		 */
		private SqlDialect parserInfo(Element e, SqlInfo si) throws XmlParserException {
			String dialectName = e.element(INFO_SQL).getTextTrim();
			if(!dialectName.equals(INFO_SQL_ALL)) {
				si.setAsSupportAllDatabases(false);
				Dialect d = null;
				for(Dialect dia: Dialect.values()) {
					if(dia.name().toLowerCase().equals(dialectName)) {
						d = dia;
						break;
					}
				}
				if(d == null) {
					throw new XmlParserException("Sql方言" + dialectName + "暂不支持！");
				} else if(d.getSqlDialect() != si.getJdbcUtils().getDialect()) {
					throw new XmlParserException("该文件流要求的数据库" + d.getDatabaseProductname() + "与数据源数据库" + 
							si.getJdbcUtils().getDialect().getDatabaseProductName() + "不兼容！"); 
				} else {
					return d.getSqlDialect();
				}
			} else {
				si.setAsSupportAllDatabases(true);
				return si.getJdbcUtils().getDialect();
			}
		}

		/**
		 * Loads the injector class by name, binds every function child and then every procedure
		 * child to the method given in its method attribute, and registers the injector. An
		 * unknown class, object or method, or an injector already registered, fails the parse.
		 */
		private void parserInjector(Element e, SqlFactory sf) throws XmlParserException {
			SqlInjector si;
			try {
				si = new SqlInjector(Class.forName(e.attributeValue(CLASS)));
			} catch (ClassNotFoundException e1) {
				throw new XmlParserException("注入器解析失败！未找到类" + e.attributeValue(CLASS), e1);
			}
			
			Iterator<Element> it = e.elementIterator(FUNCTION);
			Element ie;
			while(it.hasNext()) {
				ie = it.next();
				try {
					si.bind(
						sf.getDatabase().getFunction(ie.attributeValue(NAME)), 
						ie.attributeValue(INJECTOR_METHOD));
				} catch (SQLNotExistsException e1) {
					throw new XmlParserException("注入器解析失败！未找到函数" + ie.attributeValue(NAME), e1);
				} catch (NoSuchMethodException e1) {
					throw new XmlParserException("注入器解析失败！未找到类中的setter方法" + ie.attributeValue(NAME), e1);
				}
			}

			it = e.elementIterator(PROCEDURE);
			while(it.hasNext()) {
				ie = it.next();
				try {
					si.bind(
						sf.getDatabase().getProcedure(ie.attributeValue(NAME)), 
						ie.attributeValue(INJECTOR_METHOD));
				} catch (SQLNotExistsException e1) {
					throw new XmlParserException("注入器解析失败！未找到存储过程" + ie.attributeValue(NAME), e1);
				} catch (NoSuchMethodException e1) {
					throw new XmlParserException("注入器解析失败！未找到类中的setter方法" + ie.attributeValue(NAME), e1);
				}
			}
			
			try {
				sf.getDatabase().addInjector(si);
			} catch (SQLExistsException e1) {
				throw new XmlParserException("注入器" + si.getSupportClass() + "已经存在！", e1);
			}
		}

		/**
		 * Each mapping names a class, a table that must already exist, and a value string. The
		 * value is registered on that table's mappings; a class that breaks the mapping rules
		 * fails the parse.
		 */
		private void parserMappings(Element e, SqlFactory sf) throws XmlParserException {
			Iterator<Element> ie = e.elementIterator(MAPPING);
			while(ie.hasNext()) {
				Element it = ie.next();
				try {
					Class<?> cls = Class.forName(it.attributeValue(CLASS));
					SqlTable st = sf.getDatabase().getTable(it.attributeValue(TABLE));
					st.getJdbcUtils().getMappings().register(cls, it.attributeValue(VALUE));
				} catch (ClassNotFoundException e1) {
					throw new XmlParserException("类型" + it.attributeValue(CLASS) + "未找到", e1);
				} catch (SQLNotExistsException e1) {
					throw new XmlParserException("表格" + it.attributeValue(TABLE) + "不存在", e1);
				} catch (MappingException e1) {
					throw new XmlParserException("类型" + it.attributeValue(CLASS) + "不符合映射规则", e1);
				}
			}
		}

		/**
		 * Runs before the SqlFactory is created, so editors are registered directly on the info's
		 * mappings.
		 */
		private void parserPackUtils(Element e, SqlInfo si) throws XmlParserException {
			Iterator<Element> ie = e.elementIterator(PROPERTY_EDITOR);
			while(ie.hasNext()) {
				Element it = ie.next();
				try {
					Class<?> cls = Class.forName(it.attributeValue(CLASS));
					// The class needs an accessible no-argument constructor and must implement
					// PropertyEditor. It is registered under the type it converts.
					Object o = cls.newInstance();
					if(o instanceof PropertyEditor) {
						si.getJdbcUtils().getMappings().getPackUtils()
								.register((PropertyEditor) o);
					} else {
						throw new XmlParserException("类型" + it.attributeValue(CLASS) + "并未实现PropertyEditor接口");
					}
				} catch (ClassNotFoundException e1) {
					throw new XmlParserException("类型" + it.attributeValue(CLASS) + "未找到", e1);
				} catch (InstantiationException e1) {
					throw new XmlParserException("造型失败", e1);
				} catch (IllegalAccessException e1) {
					throw new XmlParserException("造型失败", e1);
				}
			}
		}

		/**
		 * Works like parserFunction, but also resolves the functions it uses, which is why
		 * functions are parsed first, and keeps every return var.
		 */
		private void parserProcedure(Element e, SqlFactory sf) throws XmlParserException {
			String prefix = e.attributeValue(PREFIX);
			String name = e.attributeValue(NAME);
			String m = e.attributeValue(MASK);
			boolean mask = (m == null || !m.equals("false"));
			// var
			SqlVar[] asv = getVars(e, VAR, sf);
			// table
			SqlTable[] ast = getTables(e, TABLE, sf);
			// function
			SqlFunction[] asf = getFunctions(e, FUNCTION, sf);
			// return
			SqlVar[] out = getVars(e, RETURN, sf);
			// call
			String code = e.getTextTrim();
			if(code.equals("")) {
				code = null;
			}
			try {
				sf.createProcedure(prefix, name, mask, asv, ast, asf, code, out);
			} catch (SQLExistsException e1) {
				throw new XmlParserException("存储过程" + name + "已经存在！定义重复！", e1);
			}
		}

		/**
		 * Creates the table with its vars, then applies foreign keys, not-null, unique and
		 * primary-key settings, in that order.
		 */
		private void parserTable(Element e, SqlFactory sf) throws XmlParserException {
			String name = e.attributeValue(NAME);
			String prefix = e.attributeValue(PREFIX);
			String ma = e.attributeValue(MASK);
			boolean mask = (ma == null || !ma.equals("false"));
			SqlTable st;
			try {
				st = sf.createTable(prefix, name, mask, getVars(e, VAR, sf));
			} catch (SQLExistsException e1) {
				throw new XmlParserException("表格" + name + "重复!", e1);
			}
			// foreign
			Matcher m = pv.matcher(get(e, FOREIGN, VAR));
			while(m.find()) {
				try {
					st.setForeignKey(m.group(1), sf.getDatabase().getTable(m.group(2)), m.group(3));
				} catch (SQLException e1) {
					throw new XmlParserException(st.getName() + "外键" + m.group(1) + "解析失败!", e1);
				}
			}
			// not null
			m = v.matcher(get(e, NOTNULL, VAR));
			// Each token is tried as a var index first; if it is not a number, it is used as a
			// name. For "0 email", index 0 resolves to the name of the first var, and "email" is
			// used as it stands.
			while(m.find()) {
				try {
					String nm;
					try {
						nm = st.getVar(Integer.valueOf(m.group(1))).getName();
					} catch(NumberFormatException nfe) {
						nm = m.group(1);
					}
					st.setNotNull(nm);
				} catch (SQLNotExistsException e1) {
					throw new XmlParserException("序号为" + m.group(1) + "的字段不存在！", e1);
				}
			}
			// unique
			m = v.matcher(get(e, UNIQUE, VAR));
			while(m.find()) {
				try {
					String nm;
					try {
						nm = st.getVar(Integer.valueOf(m.group(1))).getName();
					} catch(NumberFormatException nfe) {
						nm = m.group(1);
					}
					st.setUniqueVar(nm);
				} catch (SQLNotExistsException e1) {
					throw new XmlParserException("序号为" + m.group(1) + "的字段不存在！", e1);
				}
			}
			// key
			m = v.matcher(get(e, KEY, VAR));
			// A string collection keyed by the string itself, so a repeated key name is logged as
			// an error instead of being added twice.
			ManagerArray<String, String> mo = new ManagerArray<String, String>(null, String.class){
				@Override
				protected String getName(String t) {
					return t;
				}
				@Override
				protected boolean isEqual(String v1, String v2) {
					return v1.equals(v2);
				}
			};
			
			while(m.find()) {
				try {
					String nm;
					try {
						nm = st.getVar(Integer.valueOf(m.group(1))).getName();
					} catch(NumberFormatException nfe) {
						nm = m.group(1);
					}
					try {
						mo.add(nm);
					} catch (SQLExistsException e1) {
						logger.error("已存在字段" + nm);
					}
				} catch (SQLNotExistsException e1) {
					throw new XmlParserException("序号为" + m.group(1) + "的字段不存在！", e1);
				}
			}
			// mo is non-empty only when a key element was found, so element(KEY) is present here.
			// When auto-increment is requested but the table does not take it, this is only
			// logged.
			if(mo.getSize() > 0) {
				try {
					st.setPrimaryKeys(mo.getAll());
					String autoIncrement = e.element(KEY).attributeValue(AUTO_INCREMENT);
					if(autoIncrement != null && autoIncrement.equals("true")) {
						st.setAutoIncrement(true);
						if(!st.isAutoIncrement()) {
							logger.error("配置文件中的主键" + Arrays.toString(st.getPrimaryKeys()) + 
									"不符合设置为AutoIncrement的要求。");
						}
					}
				} catch (SQLNotExistsException e1) {
					throw new XmlParserException("主键解析失败！", e1);
				}
			}
		}

		private void parserType(Element e, SqlFactory sf) throws XmlParserException {
			// The id is the index that var declarations refer to in pattern p's second group.
			int id = Integer.valueOf(e.attributeValue(ID));
			SqlVarType name;
			try {
				name = SqlVarType.valueOf(e.attributeValue(NAME));
			} catch(IllegalArgumentException e1) {
				throw new XmlParserException("Sql不支持该类型" + e.attributeValue(NAME), e1);
			}
			String length = e.attributeValue(LENGTH);
			// A missing or empty length becomes 0, and an empty default becomes null.
			if(length == null || length.equals("")) {
				length = "0";
			}
			int len = Integer.valueOf(length);
			String def = e.attributeValue(DEFAULT);
			if(def != null && def.equals("")) {
				def = null;
			}
			// Any SQLException from createType is dropped and parsing goes on.
			try {
				sf.createType(name, len, def, id);
			} catch (SQLException e1) {
				// 忽略
			}
		}

		/**
		 * Child elements with unknown names are ignored. Each LinkedHashSet keeps document order,
		 * so elements within a section are processed in the order they appear.
		 */
		SqlFactory parserXml(Element root, SqlInfo si) throws XmlParserException {
			Map<String, Collection<Element>> sections = new LinkedHashMap<String, Collection<Element>>();
			sections.put(INFO, new LinkedHashSet<Element>());
			sections.put(TYPE, new LinkedHashSet<Element>());
			sections.put(TABLE, new LinkedHashSet<Element>());
			sections.put(FUNCTION, new LinkedHashSet<Element>());
			sections.put(PROCEDURE, new LinkedHashSet<Element>());
			sections.put(INJECTOR, new LinkedHashSet<Element>());
			sections.put(CALL, new LinkedHashSet<Element>());
			sections.put(MAPPINGS, new LinkedHashSet<Element>());
			sections.put(PACK_UTILS, new LinkedHashSet<Element>());
			
			Iterator<Element> ie = root.elementIterator();
			Element it;
			while(ie.hasNext()) {
				it = ie.next();
				Collection<Element> c = sections.get(it.getName());
				if(c != null) {
					c.add(it);
				}
			}
			// info
			if(sections.get(INFO).size() == 0) {
				throw new XmlParserException("未找到INFO信息。");
			}
			ie = sections.get(INFO).iterator();
			Element e;
			while(ie.hasNext()) {
				e = ie.next();
				parserInfo(e, si);
				break;
			}
			// pack-utils
			ie = sections.get(PACK_UTILS).iterator();
			while(ie.hasNext()) {
				e = ie.next();
				parserPackUtils(e, si);
				break;
			}
			// data
			SqlFactory sf = new SqlFactory(si);
			// type
			for(Element ty: sections.get(TYPE)) {
				parserType(ty, sf);
			}
			// table
			for(Element ty: sections.get(TABLE)) {
				parserTable(ty, sf);
			}
			// mappings
			ie = sections.get(MAPPINGS).iterator();
			while(ie.hasNext()) {
				e = ie.next();
				parserMappings(e, sf);
				break;
			}
			// function
			for(Element ty: sections.get(FUNCTION)) {
				parserFunction(ty, sf);
			}
			// procedure
			for(Element ty: sections.get(PROCEDURE)) {
				parserProcedure(ty, sf);
			}
			// injector
			for(Element ty: sections.get(INJECTOR)) {
				parserInjector(ty, sf);
			}
			// call
			ie = sections.get(CALL).iterator();
			while(ie.hasNext()) {
				e = ie.next();
				// The first call element's queue becomes the database's initial data.
				sf.getDatabase().setInitialData(parserCall(e, sf));
				break;
			}
			return sf;
		}
	}
	
	// 单例
	public static final SqlParser INSTANCE = new SqlParser();
	
	// ----------------------------------------------------------------------
	public static final String ROOT = "database";
	/**
	 * Element and attribute names shared by reading and writing; a change here affects both
	 * directions and must agree with the schema passed to super in the constructor.
	 */
	public static final String INFO = "info";
	public static final String INFO_SQL = "sql";
	public static final String TYPE = "type";
	public static final String TABLE = "table"; 
	public static final String VAR = "var";
	public static final String FUNCTION = "function";
	public static final String RETURN = "return";
	public static final String PROCEDURE = "procedure";
	public static final String INJECTOR = "injector";
	public static final String NAME = "name";
	public static final String ID = "id";
	public static final String INJECTOR_METHOD = "method";
	public static final String CLASS = "class";
	public static final String NOTNULL = "notnull";
	public static final String UNIQUE = "unique";
	public static final String KEY = "key";
	public static final String LENGTH = "length";
	public static final String DEFAULT = "default";
	public static final String MASK = "mask";
	public static final String PREFIX = "prefix";
	public static final String FOREIGN = "foreign";
	public static final String AUTO_INCREMENT = "auto-increment";
	public static final String CALL = "call";
	public static final String MAPPINGS = "mappings";
	public static final String MAPPING = "mapping";
	public static final String PROPERTY_EDITOR = "property-editor";
	public static final String PACK_UTILS = "pack-utils";
	public static final String VALUE = "value";
	
	// ----------------------------------------------------------------------
	public static final String INFO_SQL_ALL = "all";

	/**
	 * Used by XmlReader for warnings about duplicates and errors about keys.
	 */
	protected static Logger logger = Logger.getLogger(SqlParser.class);
	
	/**
	 * Single reader shared by every parse.
	 */
	private static final XmlReader xr = new XmlReader();
	// ----------------------------------------------------------------------

	/**
	 * 构造
	 */
	protected SqlParser() {
		// Passes the schema resource resolved beside this class, the root element name, the
		// namespace and the schema location.
		super(SqlParser.class.getResource("sage.xsd"), ROOT, "http://www.sage.example/xml/sage/sql",
				"http://www.sage.example/xml/sage/sql/sage.xsd");
	}

	@Override
	protected SqlFactory parser(Element root, SqlInfo si) throws XmlParserException {
		// Delegates to the shared reader's parserXml.
		return xr.parserXml(root, si);
	}

	@Override
	protected void store(Element root, SqlFactory sf) throws XmlParserException {
		try {
			// A fresh writer is built per call with the dialect's formatter. isReadable is passed
			// as number2name, and IOException and SqlFormatException are both wrapped as
			// XmlParserException.
			new XmlWriter(sf.getDatabase().getDialect().getFormat()).save(root, sf.getDatabase(), sf.isReadable());
		} catch (IOException e) {
			throw new XmlParserException("保存失败！", e);
		} catch (SqlFormatException e) {
			throw new XmlParserException("保存失败！", e);
		}
	}

}
