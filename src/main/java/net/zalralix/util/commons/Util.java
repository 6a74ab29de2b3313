package net.zalralix.util.commons;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.stream.Stream;

public final class Util {

    private Util() {
        //Utility Class
    }

    /**
     * Busca el primer directorio con el nombre dado
     * en el árbol que inicia en {@code from}
     *
     * @param from directorio donde inicia la búsqueda
     * @param name nombre del directorio
     * @return la ruta del directorio encontrado, o la de {@code from} si no existe
     * @throws IOException si no se puede recorrer el árbol
     */
    public static String findDirectory(final File from, final String name) throws IOException {
        try (Stream<Path> paths = Files.walk(from.toPath())) {
            final Optional<Path> found = paths
                    .filter(path -> Files.isDirectory(path) && path.getFileName() != null
                            && name.equals(path.getFileName().toString()))
                    .findFirst();
            return found.orElse(from.toPath()).toString();
        }
    }
}
