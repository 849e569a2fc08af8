package com.melriria.jjcchanting.client;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Puts the small English Vosk model under the mod's folder the first time speech needs it. */
final class ModelInstaller {
    private static final String NAME = "vosk-model-small-en-us-0.15";
    /** The jjcchanting.model property points runs without a network at this machine. */
    private static final URI ZIP = URI.create(System.getProperty("jjcchanting.model",
            "https://alphacephei.com/vosk/models/" + NAME + ".zip"));

    private ModelInstaller() {
    }

    /** The model's folder under home, downloaded and unpacked when it is not there yet. */
    static Path install(Path home) throws IOException, InterruptedException {
        Path model = home.resolve(NAME);
        if (Files.isDirectory(model)) return model;
        Files.createDirectories(home);
        // Without a network the connect timeout makes this fail in seconds rather than hang, and
        // the request timeout covers a server that accepts but never answers.
        HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10))
                .followRedirects(HttpClient.Redirect.NORMAL).build();
        Path zip = home.resolve(NAME + ".zip.part");
        HttpResponse<Path> response = http.send(HttpRequest.newBuilder(ZIP).timeout(Duration.ofSeconds(30)).build(),
                HttpResponse.BodyHandlers.ofFile(zip, StandardOpenOption.CREATE, StandardOpenOption.WRITE,
                        StandardOpenOption.TRUNCATE_EXISTING));
        if (response.statusCode() != 200) throw new IOException("Model download answered " + response.statusCode());

        // Unpacked beside the model and moved in whole, so a broken install is redone, never used.
        Path unpacked = Files.createTempDirectory(home, NAME);
        try (InputStream file = Files.newInputStream(zip); ZipInputStream in = new ZipInputStream(file)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                Path to = unpacked.resolve(entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(to);
                } else {
                    Files.createDirectories(to.getParent());
                    Files.copy(in, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // The zip holds one folder named after the model.
        Files.move(unpacked.resolve(NAME), model, StandardCopyOption.ATOMIC_MOVE);
        Files.delete(unpacked);
        Files.delete(zip);
        return model;
    }
}
