package com.draviren.web;

import com.draviren.db.SessionContext;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Registers the logged-in user's SessionContext for the thread of each request, since contexts
 * are found by thread name. Requests without a login go to the login page.
 */
public class SessionFilter implements Filter {

	public static final String SESSION_CONTEXT = "SessionContext";

	public void init(FilterConfig config){
	}

	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException{
		HttpServletRequest request = (HttpServletRequest) req;
		HttpSession session = request.getSession(false);
		SessionContext sc = session == null ? null : (SessionContext) session.getAttribute(SESSION_CONTEXT);
		if(sc != null){
			SessionContext.registerContext(sc);
		}else if(!request.getServletPath().equals("/Login.jsp")){
			((HttpServletResponse) res).sendRedirect(request.getContextPath() + "/Login.jsp");
			return;
		}
		chain.doFilter(req, res);
	}

	public void destroy(){
	}
}
