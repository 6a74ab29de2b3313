/*
 * Servlet filter that makes the current HTTP request reachable through static methods from any
 * code running on the same thread while the request moves down the filter chain. doFilter stores
 * the request in a thread-local before calling the chain and clears it afterwards. Outside that
 * window, or for a non-HTTP request, the getters return null.
 */
package net.zalralix.util.servlets;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RequestFilter implements Filter {
    private static final Logger LOGGER = LogManager.getFormatterLogger(RequestFilter.class);
    private static final ThreadLocal<HttpServletRequest> LOCAL_REQUEST = new ThreadLocal<>();

    public static HttpServletRequest getRequest() {
        return LOCAL_REQUEST.get();
    }

    public static HttpSession getSession() {
        final HttpServletRequest request = LOCAL_REQUEST.get();
        // getSession() creates a session if none exists.
        return request != null ? request.getSession() : null;
    }

    public static <T> T getSessionAttribute(String name) {
        HttpServletRequest request = LOCAL_REQUEST.get();
        return request != null ? ((T) request.getSession().getAttribute(name)) : null;
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {}

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        if (servletRequest instanceof HttpServletRequest) {
            final HttpServletRequest request = (HttpServletRequest) servletRequest;
            // The argument is evaluated whatever the log level, so every HTTP request through this
            // filter gets a session.
            LOGGER.debug("Cargando la sesi\u00f3n %s en RequestFilter", request.getSession().getId());
            LOCAL_REQUEST.set(request);
        }

        try {
            filterChain.doFilter(servletRequest, servletResponse);
        } finally {
            // Removing in finally clears the slot even when the chain throws, so a pooled thread
            // never passes the previous request to its next one.
            LOCAL_REQUEST.remove();
        }
    }

    @Override
    public void destroy() {}
}
