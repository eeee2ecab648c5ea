/*
 * Builds the WHERE clause text that the persistence classes pass to their delete and query calls.
 * Each call to eq, ge, gt, le or lt appends one Constraint. toSql then joins the constraints in
 * call order with " and ", writing Integer values bare and any other value in single quotes.
 * Calling sql switches the expression into raw mode, after which toSql returns that string and
 * ignores every added constraint.
 */
package com.galvovex.bjkx.bast.db;

import java.util.ArrayList;

/**
 * 本地表达式， 根据属性值进行操作； 条件之间以 and 连接
 */
public class Expression {
	
	/**
	 * Holds the constraints in insertion order, and toSql writes them out in that same order.
	 */
	private ArrayList<Constraint> expressions = null;
	
	/**
	 * Nothing in this class sets the flag back to false, so once sql has been called, constraints
	 * added later are still ignored.
	 */
	private boolean isSqlMode = false;
	/**
	 * SQL语句
	 */
	private String sql = null;
	
	
	/**
	 * op stays 0 when only the two-argument constructor is used, and toSql's default branch writes
	 * 0 as "=".
	 */
	class Constraint{
		static final int OP_EQ = 1;  //=
		static final int OP_GE = 2;//>=
		static final int OP_GT = 3;//>
		static final int OP_LE = 4;
		static final int OP_LT = 5; //<
		
		public Constraint(){}
		
		public Constraint(String property, Object value){
			this.property = property;
			this.value = value;
		}
		//属性
		private  String property = null;
		//值
		private  Object value = null;
		//运算符号
		private  int op = 0;
		
		public String getProperty() {
			return property;
		}
		public void setProperty(String property) {
			this.property = property;
		}
		public Object getValue() {
			return value;
		}
		public void setValue(Object value) {
			this.value = value;
		}
		public int getOp() {
			return op;
		}
		public void setOp(int op) {
			this.op = op;
		}
	}
	
	
	/***
	 * 构造方法
	 */
	public Expression(){
		expressions = new ArrayList<Constraint>();
	}
	
	/**
	 * ==
	 * @param property  属性
	 * @param value 值
	 */
	public  void eq(String property, Object value){
		Constraint constr = new Constraint();
		constr.setProperty(property);
		constr.setValue(value);
		constr.setOp(Constraint.OP_EQ);
		expressions.add(constr);
	}
	
	
	/**
	 * >=
	 * @param property
	 * @param value
	 */
	public  void ge(String property, Object value){
		Constraint constr = new Constraint();
		constr.setProperty(property);
		constr.setValue(value);
		constr.setOp(Constraint.OP_GE);
		expressions.add(constr);
	}
	
	/**
	 * >
	 * @param property
	 * @param value
	 */
	public  void gt(String property, Object value){
		Constraint constr = new Constraint();
		constr.setProperty(property);
		constr.setValue(value);
		constr.setOp(Constraint.OP_GT);
		expressions.add(constr);
	}
	/**
	 * <=
	 * @param property
	 * @param value
	 */
	public  void le(String property, Object value){
		Constraint constr = new Constraint();
		constr.setProperty(property);
		constr.setValue(value);
		constr.setOp(Constraint.OP_LE);
		expressions.add(constr);
	}
	
	public  void lt(String property, Object value){
		Constraint constr = new Constraint();
		constr.setProperty(property);
		constr.setValue(value);
		constr.setOp(Constraint.OP_LT);
		expressions.add(constr);
	}
	
	/***
	 * 自定义且只能放一个
	 */
	public void sql(String sql){
		// A second call replaces the earlier string, so only one custom SQL text is kept.
		this.isSqlMode = true;
		this.sql = sql;
	}
	
	
	
	/**
	 * 转成SQL
	 * @return
	 */
	public String toSql(){
		// Example: eq("id", "a'b") followed by ge("pubTime", 5) gives "id = 'a''b' and pubTime >=
		// 5", with the single quote doubled and the Integer left unquoted.
		if(!isSqlMode){
			StringBuffer sb = new StringBuffer();
			for(int i=0;i<expressions.size();i++){
				Constraint constr = expressions.get(i);
				String s = constr.getProperty();
				Object o = constr.getValue();
				// The separator goes before every constraint except the first, so the text never
				// starts or ends with " and ".
				if(i>0){
					sb.append(" and ");
				}
				sb.append(s);
				sb.append(" ");
				switch(constr.getOp()){
				case Constraint.OP_EQ:
					sb.append("=");
					break;
				case Constraint.OP_GE:
					sb.append(">=");
					break;
				case Constraint.OP_GT:
					sb.append(">");
					break;
				case Constraint.OP_LE:
					sb.append("<=");
					break;
				case Constraint.OP_LT:
					sb.append("<");
					break;
				default:
					sb.append("=");
				}
				
				sb.append(" ");
				// Only Integer is written unquoted. A Long such as 5L falls through to the last
				// branch and becomes '5'.
				if(o instanceof Integer){
					sb.append(((Integer)o).intValue());
				}else if(o instanceof String){
					sb.append("'");
					// 转义单引号，防止拼接出错误的SQL
					sb.append(((String)o).replace("'", "''"));
					sb.append("'");
				}else{
					sb.append("'");
					// Any value that is neither Integer nor String is written through String.valueOf
					// here, so types such as Long give their text; a null value is written as 'null'.
					sb.append(String.valueOf(o));
					sb.append("'");
				}
			}
			return sb.toString();
		}else{
			return sql;
		}
	}
}
