/*
 * Lets a web page change one entry of an application's properties file on disk, or change the root
 * log level at runtime, and then always forwards to /index.jsp. processRequest picks the action
 * from the "action" parameter: "logger" changes the level, and every other value, including a
 * missing one, saves a property. Saving finds the file by searching the application's directory
 * tree on each call, rewrites it, and clears the ResourceBundle cache so bundles loaded afterwards
 * see the new value.
 */
package net.zalralix.util.servlets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.zalralix.util.Finder;
import net.zalralix.util.commons.Util;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;

public abstract class PropertiesServlet extends BaseServlet {

    protected abstract String getPropertiesFileName();

    protected abstract String getApplicationName();

    @Override
    protected void processRequest(HttpServletRequest request,
                                  HttpServletResponse response)
                                  throws ServletException, IOException {
        String action = getParameter(request, "action");

        getLogger().trace("En PropiedadesServlet");
        // A switch on a null String would throw, but getParameter maps a missing action to "",
        // which falls to default.
        switch (action) {
            case "save":
                onSave(request);
                break;
            case "logger":
                onChangeLogLevel(request);
                break;
            default:
                onSave(request);
                break;
        }

        // The forward happens after either action, even when onSave only logged a warning.
        RequestDispatcher rd = getServletContext().getRequestDispatcher("/index.jsp");
        rd.forward(request, response);
    }

    protected void onSave(HttpServletRequest request) {
        getLogger().trace("En PropiedadesServlet.onSave");
        final String label = getParameter(request, "label");

        // label is never null here because getParameter returns "", so only an empty label skips
        // the save.
        if (label != null && !label.isEmpty()) {
            final String value = getParameter(request, "txtValueChanged");
            getLogger().trace("El label es %s y el valor es %s", label, value);
            try {
                File parentDirectory = new File(".");
                // The search starts from the process working directory and narrows to the
                // directory found for getApplicationName.
                parentDirectory = new File(Util.findDirectory(parentDirectory, getApplicationName()));
                getLogger().trace("parentDirectory: %s", parentDirectory.getAbsolutePath());

                Finder finder = new Finder(getPropertiesFileName());
                Files.walkFileTree(parentDirectory.toPath(), finder);

                // The file is changed only when finder.done() returns 1; for any other result
                // nothing is written and nothing is logged.
                if (finder.done() == 1) {
                    final File theFile = finder.getLstFiles().get(0);
                    getLogger().trace(theFile.getAbsolutePath());
                    final Properties props = new Properties();
                    // Loading every entry first keeps the other entries, because store below
                    // rewrites the whole file from props; comments in the file are lost and entry
                    // order may change.
                    try (FileInputStream in = new FileInputStream(theFile)) {
                        props.load(in);
                    }

                    // A missing txtValueChanged stores the label with an empty value.
                    props.setProperty(label, value);
                    try (FileOutputStream out = new FileOutputStream(theFile)) {
                        props.store(out, null);
                    }
                    ResourceBundle.clearCache();
                }
            } catch (IOException ex) {
                getLogger().warn(ex.getMessage(), ex);
            }

        } else
            getLogger().warn("No existe el label es %s en el arreglo", label);

    }

    private void onChangeLogLevel(HttpServletRequest request) {
        getLogger().trace("En PropiedadesServlet.onChangeLogLevel");
        // The cast needs log4j-core as the Log4j implementation, or it throws ClassCastException.
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        Configuration config = ctx.getConfiguration();
        LoggerConfig loggerConfig = config.getLoggerConfig(LogManager.ROOT_LOGGER_NAME);
        String level = getParameter(request, "cboLogger");

        // Matching is exact and case-sensitive, so "warn", "INFO", "ALL" or a missing value all
        // fall to default and set INFO.
        switch (level) {
            case "TRACE":
                loggerConfig.setLevel(Level.TRACE);
                break;
            case "DEBUG":
                loggerConfig.setLevel(Level.DEBUG);
                break;
            case "WARN":
                loggerConfig.setLevel(Level.WARN);
                break;
            case "ERROR":
                loggerConfig.setLevel(Level.ERROR);
                break;
            case "FATAL":
                loggerConfig.setLevel(Level.FATAL);
                break;
            default:
                loggerConfig.setLevel(Level.INFO);
                break;
        }

        // updateLoggers applies the changed LoggerConfig to the live loggers; without it the new
        // level would not take effect.
        ctx.updateLoggers();
        getLogger().log(loggerConfig.getLevel(), String.format("LOGGER cambiado a %s", loggerConfig.getLevel().name()));
    }
}
