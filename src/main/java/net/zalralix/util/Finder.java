package net.zalralix.util;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

/**
 * Recorre un árbol de directorios con {@link java.nio.file.Files#walkFileTree}
 * y guarda los archivos cuyo nombre coincide con el patrón (glob)
 */
public class Finder extends SimpleFileVisitor<Path> {
    private final PathMatcher matcher;
    private final List<File> lstFiles;

    public Finder(final String pattern) {
        this.matcher = FileSystems.getDefault().getPathMatcher("glob:" + pattern);
        this.lstFiles = new ArrayList<>();
    }

    @Override
    public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) {
        final Path name = file.getFileName();
        if (name != null && this.matcher.matches(name)) {
            this.lstFiles.add(file.toFile());
        }
        return FileVisitResult.CONTINUE;
    }

    /**
     * Cantidad de archivos encontrados
     *
     * @return número de coincidencias
     */
    public int done() {
        return this.lstFiles.size();
    }

    public List<File> getLstFiles() {
        return this.lstFiles;
    }
}
