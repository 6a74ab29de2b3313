/*
 * Base for servlets that send both GET and POST to one processRequest method supplied by a
 * subclass. Request parameters, attributes and session values are read through helpers that trace
 * each read via the subclass's getLogger and turn missing values into defaults. The helpers only
 * read the request and never write to it. CheckboxChecked is a nested helper that feeds each
 * string of an array, such as one from getParameterValues, to a subclass's setValue.
 */
package net.zalralix.util.servlets;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.zalralix.util.Cifrado;

import org.apache.logging.log4j.Logger;

public abstract class BaseServlet extends HttpServlet {

    protected abstract Logger getLogger();

    protected final String getParameter(HttpServletRequest request,
                                        String key) {
        String value = request.getParameter(key);
        // The placeholders are printf-style (%s, %d), which is the form a logger made by
        // LogManager.getFormatterLogger expects.
        getLogger().trace("Parametro %s:%s", key, value);

        // An absent parameter becomes "", so callers, such as a switch on the result, never see
        // null.
        if (value == null)
            return "";
        return value;
    }

    protected final int getIntParameter(HttpServletRequest request,
                                        String key) {
        String value = request.getParameter(key);
        getLogger().trace("Parametro %s:%s", key, value);
        // There are three outcomes: a missing parameter gives Integer.MIN_VALUE, an empty one
        // gives -1, and anything else goes through Integer.parseInt, so "12" gives 12 and "abc"
        // throws NumberFormatException.
        return value != null ? value.isEmpty() ? -1
                                    : Integer.parseInt(value)
                                : Integer.MIN_VALUE;
    }

    protected final String[] getParameterValues(HttpServletRequest request,
                                                String key) {
        String[] values = request.getParameterValues(key);

        if (values != null) {
            // The guard skips the whole loop when tracing is off, instead of making one discarded
            // trace call per value.
            if (getLogger().isTraceEnabled()) {
                int i = 0;

                for (String value : values)
                    getLogger().trace("Parametro %s[%d]=%s", key, i++, value);
            }

            return values;
        } else
            return new String[0];
    }

    protected final String getParameterHashed(HttpServletRequest request,
                                              String key) {
        String value = request.getParameter(key);
        if (value != null) {
            Cifrado cipher = Cifrado.getInstance();
            // Missing and empty values both give "" without calling the hash.
            return value.isEmpty() ? "" : cipher.hash(value);
        } else
            return "";
    }

    protected final String getAttribute(HttpServletRequest request,
                                        String name) {
        Object value = request.getAttribute(name);
        getLogger().trace("Atributo %s:%s", name, value);

        if (value != null)
            return value.toString();
        return "";
    }

    protected final <T> T getSessionAttribute(HttpServletRequest request,
                                              String name) {
        // getSession() creates a session if the request has none.
        HttpSession session = request.getSession();
        // The cast is unchecked, so a wrong T shows up as a ClassCastException where the caller
        // uses the value, not here.
        T value = (T) session.getAttribute(name);
        getLogger().trace("Atributo de session %s:%s", name, value);
        return value;
    }

    protected abstract void processRequest(HttpServletRequest request,
                                           HttpServletResponse response)
                                           throws ServletException,
                                           IOException;

    @Override
    protected void doGet(HttpServletRequest request,
                         HttpServletResponse response)
                         throws ServletException, IOException {
        processRequest(request, response);

    }

    @Override
    protected void doPost(HttpServletRequest request,
                          HttpServletResponse response)
                          throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * This is a non-static inner class, so each instance needs an enclosing servlet; lst is left
     * for subclasses to fill from setValue.
     */
    protected abstract class CheckboxChecked<T> implements Runnable {
        private final String[] chks;
        protected final List<T> lst;

        public CheckboxChecked(String[] chks, List<T> lst) {
            this.chks = chks;
            this.lst = lst;
        }

        protected abstract void setValue(String value);

        @Override
        public void run() {
            // chks must be non-null; an array from getParameterValues never is, and an empty one
            // makes run do nothing.
            int max = chks.length;

            for (int i = 0; i < max; i++)
                setValue(chks[i]);
        }
    }
}
