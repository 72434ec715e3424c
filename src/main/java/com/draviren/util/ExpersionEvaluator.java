package com.draviren.util;

import java.sql.Connection;

import bsh.EvalError;
import bsh.Interpreter;

/**
 * Evaluates the Java expressions of the meta tables (default expressions, foreign keys) with
 * one BeanShell interpreter, so that variables bound once stay bound.
 */
public class ExpersionEvaluator {

	private Interpreter interpreter = new Interpreter();

	public void setParams(String name, Object value) throws EvalError{
		interpreter.set(name, value);
	}

	/**
	 * A leading "Expr:" is dropped; empty text gives null.
	 */
	public Object evaluate(String expression) throws EvalError{
		if(expression == null){
			return null;
		}
		if(expression.startsWith("Expr:")){
			expression = expression.substring(5);
		}
		if(expression.trim().length() == 0){
			return null;
		}
		return interpreter.eval(expression);
	}

	public Object evaluate(String expression, Connection connection) throws EvalError{
		setParams("CURRENT_CONNECTION", connection);
		return evaluate(expression);
	}
}
