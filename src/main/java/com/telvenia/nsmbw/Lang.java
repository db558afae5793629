/*
 * Translates the app's user-facing text by using each English string literal as the key into a
 * table of Spanish, French and Italian cells. The static initializer fills that table once through
 * put, putAll and it, which all write into the one row that row returns for a key, so a later
 * write to a column replaces an earlier one. load reads the saved language code into current, and
 * set saves a new code and moves current only if saving succeeds. t and f read current on every
 * call. A lookup with no row, or with an empty cell, returns the English key and logs a warning,
 * so a missing translation shows English instead of failing.
 */
package com.telvenia.nsmbw;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's own languages. English is the code's string literals; every
 * user-facing string goes through {@link #t}.
 */
final class Lang {
    /** Supported languages, in the order the setting stores them. */
    static final String[] CODES = {"en", "es", "fr", "it"};
    /**
     * Each entry is the language's name in that language, parallel to CODES: NAMES[i] labels
     * CODES[i], so an index from index() or passed to set addresses both arrays. The two arrays
     * must keep the same length and order. row sizes every array from CODES.length, but put, it
     * and putAll only write cells 0 to 2, so a fifth language would also need a setter that fills
     * cell 3.
     */
    static final String[] NAMES = {"English", "Español", "Français", "Italiano"};

    /**
     * All state and behaviour here is static, reached through calls such as Lang.t, and the
     * private constructor stops anyone from creating an instance.
     */
    private Lang() {}

    /** English to the other languages, in CODES order after English. A key
        with no translation falls back to English with a warning in the log. */
    private static final Map<String, String[]> TABLE = new HashMap<>();
    static {
        // The first argument must equal, character for character, the literal a caller passes to t
        // or f, because TABLE is a HashMap keyed on the exact English string. A change in spacing,
        // case or punctuation on either side makes the lookup miss, and t then returns English and
        // logs the string. This first block sets only Spanish and French; the Italian for the same
        // keys is written further down by it, into the same row.
        put("Language", "Idioma", "Langue");
        put("Help", "Ayuda", "Aide");
        // The mod mode has its own title key further down, set with putAll. The two keys differ
        // only in their first word, and because keys are matched exactly they are separate rows
        // with separate translations.
        put("New Super Mario Bros. Wii, recompiled to run natively",
            "New Super Mario Bros. Wii, recompilado para ejecutarse de forma nativa",
            "New Super Mario Bros. Wii, recompilé pour fonctionner en natif");
        put("Play", "Jugar", "Jouer");
        // The Spanish and French cells repeat the English text. Storing it still gives t a
        // non-null cell to return, so the string is not logged as untranslated in those languages.
        // The Italian cell for this key is set later to a different word, Mod.
        put("Mods", "Mods", "Mods");
        // t returns cell values verbatim, so punctuation rules of a language, such as the space
        // before the French exclamation mark, live only in the table and need nothing from the
        // caller.
        put("Coming Soon!", "¡Próximamente!", "Bientôt disponible !");
        put("Updates", "Actualizaciones", "Mises à jour");
        put("Check for Updates", "Buscar actualizaciones", "Rechercher des mises à jour");
        put("Auto Update", "Actualización automática", "Mise à jour automatique");
        // The key is a + of two constant pieces, which Java joins at compile time into one string,
        // so the row is stored under the whole sentence. A caller's literal must join to exactly
        // the same text, including the single space after "one." where the pieces meet, or t will
        // miss the row.
        put("On: opening the app installs the latest release from GitHub when there is one. "
                + "Your saves, settings and game files are kept.",
            "Activado: al abrir la app se instala la última versión de GitHub, si hay una. "
                + "Se conservan tus partidas, ajustes y archivos del juego.",
            "Activé : à l'ouverture, l'appli installe la dernière version de GitHub s'il y "
                + "en a une. Vos sauvegardes, réglages et fichiers du jeu sont conservés.");
        put("Options", "Opciones", "Options");
        put("Settings", "Ajustes", "Réglages");
        // The ampersand is part of the key. A caller that writes "and" in its place, or drops the
        // spaces around it, gets no match and shows the English label.
        put("Tailscale & LAN Devices", "Dispositivos Tailscale y LAN", "Appareils Tailscale et LAN");
        put("Skip Start Menu", "Omitir menú de inicio", "Passer le menu de démarrage");
        // The Spanish keeps the words Start Menu in English inside the sentence, while the
        // separate "Start Menu" label further down is translated. These are independent rows:
        // changing the label's translation leaves this sentence as it is.
        put("On: opening the app goes straight into the game. In the game, the phone's Back "
                + "gesture and Start Menu bring you back here.",
            "Activado: al abrir la app se entra directamente al juego. En el juego, el gesto "
                + "Atrás del teléfono y Start Menu te traen de vuelta aquí.",
            "Activé : l'appli lance directement le jeu. En jeu, le geste Retour du téléphone "
                + "et Start Menu vous ramènent ici.");
        put("Xiaomi Mode", "Modo Xiaomi", "Mode Xiaomi");
        put("On: the game runs in the app's main process. For Xiaomi, Redmi and POCO phones "
                + "(on by default there), whose system closes the game's own process and leaves a "
                + "black screen.",
            "Activado: el juego se ejecuta en el proceso principal de la app. Para teléfonos "
                + "Xiaomi, Redmi y POCO (activado por defecto en ellos), cuyo sistema cierra el "
                + "proceso del juego y deja la pantalla negra.",
            "Activé : le jeu tourne dans le processus principal de l'appli. Pour les téléphones "
                + "Xiaomi, Redmi et POCO (activé par défaut sur ceux-ci), dont le système ferme "
                + "le processus du jeu et laisse un écran noir.");
        put("GPU Driver", "Controlador de GPU", "Pilote GPU");
        put("Run the game on a driver from a zip, such as Turnip, in place of the phone's own. "
                + "If a new driver stops the game from starting, Default comes back by itself.",
            "Ejecuta el juego con un controlador de un zip, como Turnip, en lugar del propio del "
                + "teléfono. Si uno nuevo impide que el juego arranque, se vuelve solo a "
                + "Predeterminado.",
            "Lance le jeu avec un pilote fourni dans un zip, comme Turnip, à la place de celui du "
                + "téléphone. Si un nouveau pilote empêche le jeu de démarrer, Par défaut revient "
                + "tout seul.");
        put("Only for phones with a Snapdragon chip.",
            "Solo para teléfonos con chip Snapdragon.",
            "Uniquement pour les téléphones à puce Snapdragon.");
        // Default is its own row. The longer sentences that name it carry their own translated
        // word inside their text (Predeterminado, Par défaut, Predefinito), so editing this
        // label's translation does not change those sentences; both need editing together to keep
        // them in step.
        put("Default", "Predeterminado", "Par défaut");
        put("Import\u2026", "Importar\u2026", "Importer\u2026");
        put("Delete\u2026", "Eliminar\u2026", "Supprimer\u2026");
        put("Delete a GPU driver", "Eliminar un controlador de GPU", "Supprimer un pilote GPU");
        put("Importing the GPU driver", "Importando el controlador de GPU", "Importation du pilote GPU");
        // The %s stays in each translation, and f fills it with the first argument after
        // formatting. For example, with French current and an argument "X", f returns "X est prêt.
        // Le jeu l'utilisera dès son prochain démarrage." A translation that lost its %s would
        // make String.format silently ignore the argument.
        put("%s is ready. The game uses it from its next start.",
            "%s está listo. El juego lo usará desde su próximo inicio.",
            "%s est prêt. Le jeu l'utilisera dès son prochain démarrage.");
        put("This zip isn't a GPU driver: it has no meta.json.",
            "Este zip no es un controlador de GPU: no tiene meta.json.",
            "Ce zip n'est pas un pilote GPU : il n'a pas de meta.json.");
        put("This zip isn't a GPU driver: its meta.json can't be read.",
            "Este zip no es un controlador de GPU: no se puede leer su meta.json.",
            "Ce zip n'est pas un pilote GPU : son meta.json est illisible.");
        put("This zip isn't a GPU driver: the library its meta.json names isn't in it.",
            "Este zip no es un controlador de GPU: no contiene la biblioteca que indica su "
                + "meta.json.",
            "Ce zip n'est pas un pilote GPU : la bibliothèque indiquée par son meta.json n'y "
                + "est pas.");
        // This uses %s rather than %d, so the caller's argument may be any object and
        // String.format prints its string form. With %d, a non-integral argument would throw
        // IllegalFormatConversionException at format time.
        put("This driver needs Android API %s or newer.",
            "Este controlador necesita la API %s de Android o posterior.",
            "Ce pilote nécessite l'API Android %s ou plus récente.");
        put("The game closed right after starting on the new GPU driver, so it's back on "
                + "Default. You can pick that driver again under GPU Driver.",
            "El juego se cerró justo después de iniciarse con el nuevo controlador de GPU, así "
                + "que se ha vuelto a Predeterminado. Puedes elegirlo de nuevo en Controlador de "
                + "GPU.",
            "Le jeu s'est fermé juste après son démarrage avec le nouveau pilote GPU, il est "
                + "donc revenu à Par défaut. Vous pouvez le choisir à nouveau sous Pilote GPU.");
        // The on/off labels translate to the words for yes and no (Sí/No, Oui/Non) rather than
        // literal on and off; the Italian cells written later for these keys are Sì and No as
        // well. "No" as a key is a different row from "Off", even though both give No in Spanish.
        put("On", "Sí", "Oui");
        put("Off", "No", "Non");
        put("Game Data", "Datos del juego", "Données du jeu");
        put("Get the game files (once)", "Consigue los archivos del juego (una vez)",
            "Obtenir les fichiers du jeu (une fois)");
        put("1. In Dolphin on a computer, right-click New Super Mario Bros. Wii and choose "
                + "Properties.\n"
                + "2. Open Filesystem, right-click the disc at the top and choose Extract Entire "
                + "Disc.\n"
                + "3. Copy that folder (or a zip of it) to this phone.\n"
                + "4. Tap Import from Extracted Game Data Folder… or Import Game Data Zip… below "
                + "and choose it.\n\n"
                + "Use the USA disc, revision 1 (SMNE01): Dolphin shows the revision under "
                + "Properties > Info.",
            "1. En Dolphin, en una computadora, haz clic derecho en New Super Mario Bros. Wii y "
                + "elige Propiedades.\n"
                + "2. Abre Sistema de archivos, haz clic derecho en el disco de arriba y elige "
                + "Extraer disco completo.\n"
                + "3. Copia esa carpeta (o un zip de ella) a este teléfono.\n"
                + "4. Toca Importar desde la carpeta de datos extraídos… o Importar zip de datos "
                + "del juego… abajo y elígela.\n\n"
                + "Usa el disco de EE. UU., revisión 1 (SMNE01): Dolphin muestra la revisión en "
                + "Propiedades > Información.",
            "1. Dans Dolphin sur un ordinateur, faites un clic droit sur New Super Mario Bros. "
                + "Wii et choisissez Propriétés.\n"
                + "2. Ouvrez Système de fichiers, faites un clic droit sur le disque en haut et "
                + "choisissez Extraire le disque entier.\n"
                + "3. Copiez ce dossier (ou un zip de celui-ci) sur ce téléphone.\n"
                + "4. Touchez Importer depuis le dossier de données extrait… ou Importer un zip "
                + "des données du jeu… ci-dessous et choisissez-le.\n\n"
                + "Utilisez le disque américain, révision 1 (SMNE01) : Dolphin affiche la révision "
                + "dans Propriétés > Infos.");
        put("Import your own New Super Mario Bros. Wii (USA, SMNE01) once. Easiest: the folder "
                + "Dolphin's Extract Entire Disc makes (DATA, or the folder that holds it), or a "
                + "zip of that folder. Your saves are kept.",
            "Importa tu propio New Super Mario Bros. Wii (EE. UU., SMNE01) una vez. Lo más fácil: "
                + "la carpeta que crea Extraer disco completo de Dolphin (DATA, o la carpeta que la "
                + "contiene), o un zip de esa carpeta. Tus partidas se conservan.",
            "Importez une fois votre propre New Super Mario Bros. Wii (USA, SMNE01). Le plus simple "
                + ": le dossier créé par Extraire le disque entier de Dolphin (DATA, ou le dossier "
                + "qui le contient), ou un zip de ce dossier. Vos sauvegardes sont conservées.");
        // The translated labels of this button and the zip button below are quoted word for word
        // inside the step-by-step text above. A change to a label's translation here needs the
        // same change there, or the instructions and the button will differ.
        put("Import from Extracted Game Data Folder\u2026",
            "Importar desde la carpeta de datos extraídos\u2026",
            "Importer depuis le dossier de données extrait\u2026");
        put("Import Game Data Zip\u2026", "Importar zip de datos del juego\u2026",
            "Importer un zip des données du jeu\u2026");
        put("Import Disc Image (.iso)\u2026", "Importar imagen de disco (.iso)\u2026",
            "Importer une image disque (.iso)\u2026");
        put("Have the disc image itself? Import the .iso: it's extracted on this phone, the way "
                + "Dolphin does it, with no computer needed.",
            "¿Tienes la imagen del disco? Importa el .iso: se extrae en este teléfono, como lo "
                + "hace Dolphin, sin necesidad de un ordenador.",
            "Vous avez l'image du disque ? Importez le .iso : il est extrait sur ce téléphone, "
                + "comme le fait Dolphin, sans ordinateur.");
        put("Extracting the disc image", "Extrayendo la imagen del disco",
            "Extraction de l'image disque");
        put("Reading the disc image\u2026", "Leyendo la imagen del disco\u2026",
            "Lecture de l'image disque\u2026");
        put("That file isn't a Wii disc image. Pick the .iso itself; compressed images "
                + "(.rvz, .wbfs, .wia) can be turned into one with Dolphin's Convert File.",
            "Ese archivo no es una imagen de disco de Wii. Elige el propio .iso; las imágenes "
                + "comprimidas (.rvz, .wbfs, .wia) se pueden convertir en una con Convertir archivo "
                + "de Dolphin.",
            "Ce fichier n'est pas une image disque Wii. Choisissez le .iso lui-même ; les images "
                + "compressées (.rvz, .wbfs, .wia) peuvent être converties avec Convertir le "
                + "fichier de Dolphin.");
        // %d needs an integral argument such as an int or long. f formats with Locale.ROOT, so the
        // digits stay ASCII in every language. For example, with French current, f(key, 512) ends
        // "le jeu occupe 512 Mo."; the unit word changes inside the French value, not through the
        // argument.
        put("There isn't enough free space on this phone: the game takes %d MB.",
            "No hay suficiente espacio libre en este teléfono: el juego ocupa %d MB.",
            "Il n'y a pas assez d'espace libre sur ce téléphone : le jeu occupe %d Mo.");
        // Lookups are case-sensitive, so these lowercase keys are separate from capitalised
        // sentences with similar words, such as "That file isn't a Wii disc image." above.
        put("that isn't a Wii disc image", "no es una imagen de disco de Wii",
            "ce n'est pas une image disque Wii");
        put("that disc image isn't encrypted the way a Wii disc is",
            "esa imagen de disco no está cifrada como un disco de Wii",
            "cette image disque n'est pas chiffrée comme un disque Wii");
        put("the disc image is cut short", "la imagen del disco está incompleta",
            "l'image disque est incomplète");
        put("that disc image isn't from a retail Wii disc",
            "esa imagen no es de un disco de Wii comercial",
            "cette image ne provient pas d'un disque Wii du commerce");
        put("that disc image has no game partition",
            "esa imagen de disco no tiene partición de juego",
            "cette image disque n'a pas de partition de jeu");
        put("the disc's file table is damaged", "la tabla de archivos del disco está dañada",
            "la table des fichiers du disque est endommagée");
        // This key spells Github with a lower-case h, unlike the other keys. Lookups are
        // case-sensitive, so a caller writing GitHub here gets no row and shows English.
        put("Download Logs (For Github Reports)", "Descargar registros (para reportes en GitHub)",
            "Télécharger les journaux (pour les rapports GitHub)");
        put("No game data yet. Import the folder Dolphin made, or a zip of it.",
            "Aún no hay datos del juego. Importa la carpeta que creó Dolphin, o un zip de ella.",
            "Pas encore de données du jeu. Importez le dossier créé par Dolphin, ou un zip de "
                + "celui-ci.");
        // The %s sits at the end of the sentence and stays last in every translation, so whatever
        // the caller passes is appended after the translated opening sentence, separated by the
        // space before %s.
        put("The imported game can't be played. %s",
            "El juego importado no se puede jugar. %s",
            "Le jeu importé ne peut pas être lancé. %s");
        put("Game data is installed and checked.",
            "Los datos del juego están instalados y verificados.",
            "Les données du jeu sont installées et vérifiées.");
        put("Starting the LAN game...", "Iniciando la partida LAN...",
            "Lancement de la partie LAN...");
        // French keeps OK as is. The row still stores the value, so t returns it without logging
        // an untranslated warning, which it would do if the French cell were null.
        put("OK", "Aceptar", "OK");
        put("Done", "Listo", "Terminé");
        put("Back", "Atrás", "Retour");
        // Cancel is written three times: here with Spanish and French, again by putAll under the
        // cheat-menu strings, and once more by it in the Italian block. All three writes reach the
        // same row, and each column keeps its last value. Because the repeated values agree,
        // reordering those calls would not change what t returns.
        put("Cancel", "Cancelar", "Annuler");
        put("Checking for updates\u2026", "Buscando actualizaciones\u2026",
            "Recherche de mises à jour\u2026");
        put("Couldn't check for updates: %s",
            "No se pudo buscar actualizaciones: %s",
            "Impossible de rechercher des mises à jour : %s");
        put("The latest release has no Android download.",
            "La última versión no tiene descarga para Android.",
            "La dernière version n'a pas de téléchargement Android.");
        put("You have the latest version (%s).", "Tienes la última versión (%s).",
            "Vous avez la dernière version (%s).");
        put("NSMBW %s is available", "NSMBW %s está disponible",
            "NSMBW %s est disponible");
        // A second key further down differs only in its last words ("come back to the game"
        // instead of "come back here"). Exact matching keeps them as separate rows, and each
        // caller gets the wording for the literal it passes.
        put("To install updates, let NSMBW install apps: turn on Allow from this source on the "
                + "next screen, then come back here.",
            "Para instalar actualizaciones, permite que NSMBW instale apps: activa Permitir desde "
                + "esta fuente en la siguiente pantalla y luego vuelve aquí.",
            "Pour installer les mises à jour, autorisez NSMBW à installer des applis : activez "
                + "Autoriser cette source sur l'écran suivant, puis revenez ici.");
        put("Open Settings", "Abrir ajustes", "Ouvrir les réglages");
        put("Not Now", "Ahora no", "Pas maintenant");
        put("Downloading\u2026", "Descargando\u2026", "Téléchargement\u2026");
        // Two %d placeholders fill in argument order, the first argument into the first
        // placeholder. For example, with Spanish current, f(key, 12, 80) gives "Descargando… 12 de
        // 80 MB". Every translation keeps both placeholders in the same order, so no argument
        // index is needed.
        put("Downloading\u2026 %d of %d MB",
            "Descargando\u2026 %d de %d MB",
            "Téléchargement\u2026 %d sur %d Mo");
        put("Updating to NSMBW %s", "Actualizando a NSMBW %s",
            "Mise à jour vers NSMBW %s");
        put("The update failed: %s", "La actualización falló: %s",
            "La mise à jour a échoué : %s");
        put("Installing NSMBW %s\u2026", "Instalando NSMBW %s\u2026",
            "Installation de NSMBW %s\u2026");
        put("Getting Started", "Primeros pasos", "Premiers pas");
        put("1. Import New Super Mario Bros. Wii", "1. Importa New Super Mario Bros. Wii",
            "1. Importer New Super Mario Bros. Wii");
        put("Use your own USA New Super Mario Bros. Wii (SMNE01, revision 1). Easiest: in Dolphin "
                + "on a computer, right-click the game, choose Properties, Filesystem, then "
                + "right-click the disc and choose Extract Entire Disc. Copy that folder (or a zip "
                + "of it) to this phone and tap Import. Dolphin shows the revision under Properties "
                + "> Info.",
            "Usa tu propio New Super Mario Bros. Wii de EE. UU. (SMNE01, revisión 1). Lo más fácil: "
                + "en Dolphin, en una computadora, haz clic derecho en el juego, elige Propiedades, "
                + "Sistema de archivos, luego haz clic derecho en el disco y elige Extraer disco "
                + "completo. Copia esa carpeta (o un zip de ella) a este teléfono y toca Importar. "
                + "Dolphin muestra la revisión en Propiedades > Información.",
            "Utilisez votre propre New Super Mario Bros. Wii américain (SMNE01, révision 1). Le "
                + "plus simple : dans Dolphin sur un ordinateur, faites un clic droit sur le jeu, "
                + "choisissez Propriétés, Système de fichiers, puis faites un clic droit sur le "
                + "disque et choisissez Extraire le disque entier. Copiez ce dossier (ou un zip de "
                + "celui-ci) sur ce téléphone et touchez Importer. Dolphin affiche la révision dans "
                + "Propriétés > Infos.");
        put("2. Play", "2. Juega", "2. Jouer");
        put("Tap Play. For LAN play, move up to the Couch button at the top right of the save file "
                + "screen and switch it to LAN; every player imports their own game.",
            "Toca Jugar. Para jugar en LAN, sube al botón Couch arriba a la derecha de la pantalla "
                + "de archivos y cámbialo a LAN; cada jugador importa su propio juego.",
            "Touchez Jouer. Pour jouer en LAN, montez jusqu'au bouton Couch en haut à droite de "
                + "l'écran des fichiers et passez-le sur LAN ; chaque joueur importe son propre "
                + "jeu.");
        put("Stuck on a step?", "¿Atascado en un paso?", "Bloqué à une étape ?");
        put("The GitHub page covers the supported game, the steps above and common problems.",
            "La página de GitHub explica el juego compatible, los pasos anteriores y los problemas "
                + "comunes.",
            "La page GitHub présente le jeu pris en charge, les étapes ci-dessus et les problèmes "
                + "courants.");
        put("Setup Guide on GitHub", "Guía de instalación en GitHub",
            "Guide d'installation sur GitHub");
        put("Saved, but there are no game logs yet: play once, then download them again.",
            "Guardado, pero aún no hay registros del juego: juega una vez y luego descárgalos de "
                + "nuevo.",
            "Enregistré, mais il n'y a pas encore de journaux du jeu : jouez une fois, puis "
                + "téléchargez-les à nouveau.");
        // The table has no plural rules, so the one-session sentence and the many-session sentence
        // below are separate keys, and the caller picks between them by count before calling t or
        // f.
        put("Saved the logs of the last game session. Attach the zip to your GitHub issue.",
            "Se guardaron los registros de la última sesión de juego. Adjunta el zip a tu reporte "
                + "en GitHub.",
            "Les journaux de la dernière session de jeu sont enregistrés. Joignez le zip à votre "
                + "rapport GitHub.");
        // With Spanish current, f(key, 5) yields "Se guardaron los registros de las últimas 5
        // sesiones de juego. Adjunta el zip a tu reporte en GitHub."
        put("Saved the logs of the last %d game sessions. Attach the zip to your GitHub issue.",
            "Se guardaron los registros de las últimas %d sesiones de juego. Adjunta el zip a tu "
                + "reporte en GitHub.",
            "Les journaux des %d dernières sessions de jeu sont enregistrés. Joignez le zip à "
                + "votre rapport GitHub.");
        put("Could not save the logs: %s", "No se pudieron guardar los registros: %s",
            "Impossible d'enregistrer les journaux : %s");
        put("Looking at the game files\u2026", "Revisando los archivos del juego\u2026",
            "Examen des fichiers du jeu\u2026");
        put("Importing game data",
            "Importando datos del juego",
            "Importation des données du jeu");
        // The key begins with %s and holds two newlines before the fixed sentence, so f places its
        // argument first and adds a blank line before "Nothing was changed." or its translation.
        // The caller's literal must carry the same two \n characters.
        put("%s\n\nNothing was changed.",
            "%s\n\nNo se cambió nada.",
            "%s\n\nRien n'a été modifié.");
        put("Import failed: %s", "La importación falló: %s",
            "L'importation a échoué : %s");
        // French moves the number to the front ("%d fichiers importés.") while the single %d still
        // takes the only argument, so f(key, 300) gives "300 fichiers importés. Touchez Jouer pour
        // commencer."
        put("Imported %d files. Tap Play to start.",
            "Se importaron %d archivos. Toca Jugar para empezar.",
            "%d fichiers importés. Touchez Jouer pour commencer.");
        // The translations reorder the words around the numbers but not the numbers themselves.
        // For example, f(key, 12, 40) gives "12 fichiers sur 40" in French and "12 di 40 file" in
        // Italian; swapping the two %d in a translation would swap the counts on screen.
        put("%d of %d files", "%d de %d archivos", "%d fichiers sur %d");
        put("%d of %d MB", "%d de %d MB", "%d sur %d Mo");
        put("%d files", "%d archivos", "%d fichiers");
        put("The folder doesn't include all required files.",
            "La carpeta no incluye todos los archivos necesarios.",
            "Le dossier ne contient pas tous les fichiers requis.");
        // This key and the next differ only in their opening words ("That folder's" against
        // "Its"). Each is a separate row, so a caller must pass the one whose English matches its
        // literal.
        put("That folder's sys/boot.bin is too short, so the game can't be identified.",
            "El sys/boot.bin de esa carpeta es demasiado corto, así que no se puede identificar "
                + "el juego.",
            "Le sys/boot.bin de ce dossier est trop court, le jeu ne peut donc pas être identifié.");
        put("Its sys/boot.bin is too short, so the game can't be identified.",
            "Su sys/boot.bin es demasiado corto, así que no se puede identificar el juego.",
            "Son sys/boot.bin est trop court, le jeu ne peut donc pas être identifié.");
        // The %s takes the caller's argument and is placed mid-sentence in every translation; the
        // rest of the sentence is fixed text in each cell.
        put("That is %s, not New Super Mario Bros. Wii for the USA (SMNE01). This port runs only "
                + "the USA disc, revision 1.",
            "Eso es %s, no New Super Mario Bros. Wii de EE. UU. (SMNE01). Este port solo funciona "
                + "con el disco de EE. UU., revisión 1.",
            "C'est %s, pas New Super Mario Bros. Wii américain (SMNE01). Ce portage ne fonctionne "
                + "qu'avec le disque américain, révision 1.");
        // %d here needs an integral argument; with French current, f(key, 2) reads "C'est New
        // Super Mario Bros. Wii révision 2…" followed by the fixed remainder.
        put("That is New Super Mario Bros. Wii revision %d. This port runs only revision 1 "
                + "(Dolphin shows it under Properties > Info).",
            "Eso es New Super Mario Bros. Wii revisión %d. Este port solo funciona con la revisión "
                + "1 (Dolphin la muestra en Propiedades > Información).",
            "C'est New Super Mario Bros. Wii révision %d. Ce portage ne fonctionne qu'avec la "
                + "révision 1 (Dolphin l'affiche dans Propriétés > Infos).");
        put("Display", "Pantalla", "Affichage");
        put("Controls", "Controles", "Commandes");
        put("Aspect Ratio", "Relación de aspecto", "Format d'image");
        put("Render Resolution", "Resolución de renderizado", "Résolution de rendu");
        put("Performance Monitor", "Monitor de rendimiento", "Moniteur de performances");
        put("Spinning Coins", "Monedas giratorias", "Pièces qui tournent");
        // All four columns hold the same text. The stored cells make t return the label without
        // logging it as untranslated.
        put("V-Sync", "V-Sync", "V-Sync");
        put("Graphics Compatibility", "Compatibilidad gráfica", "Compatibilité graphique");
        put("Renderer", "Renderizador", "Moteur de rendu");
        put("Automatic", "Automático", "Automatique");
        put("Automatic (recommended): Vulkan, else OpenGL ES",
            "Automático (recomendado): Vulkan, si no OpenGL ES",
            "Automatique (recommandé) : Vulkan, sinon OpenGL ES");
        put("OpenGL ES 3.1+ (in a later version)",
            "OpenGL ES 3.1+ (en una versión futura)",
            "OpenGL ES 3.1+ (dans une version future)");
        // Auto and Automatic are distinct keys with distinct rows, so a caller using the short
        // form gets the short translations ("Auto", "Auto") rather than Automático or Automatique.
        put("Auto", "Auto", "Auto");
        put("Auto (recommended): on for the GPUs that need it",
            "Auto (recomendado): activado para las GPU que lo necesitan",
            "Auto (recommandé) : activé pour les GPU qui en ont besoin");
        put("On: always use the GPU fixes", "Sí: usar siempre las correcciones de GPU",
            "Oui : toujours utiliser les correctifs GPU");
        put("Off: never use them", "No: no usarlas nunca", "Non : ne jamais les utiliser");
        put("Original 4:3", "4:3 original", "4:3 d'origine");
        put("Fill Screen", "Llenar pantalla", "Plein écran");
        put("Match screen", "Igual a la pantalla", "Comme l'écran");
        put("Touch Controls", "Controles táctiles", "Commandes tactiles");
        put("Touch Control Opacity", "Opacidad de controles táctiles",
            "Opacité des commandes tactiles");
        put("Tilt (turn the phone)", "Inclinación (gira el teléfono)",
            "Inclinaison (tournez le téléphone)");
        put("Shake (jolt the phone)", "Sacudida (agita el teléfono)",
            "Secousse (secouez le téléphone)");
        put("Vibration", "Vibración", "Vibration");
        put("This phone", "Este teléfono", "Ce téléphone");
        put("No network", "Sin red", "Aucun réseau");
        put("Rooms on your Wi-Fi are found by themselves. Over Tailscale, PCs find every device, "
                + "and devices that have played together find each other. To find another phone "
                + "the first time, add its Tailscale name or address here (or it adds yours).",
            "Las salas de tu Wi-Fi se encuentran solas. Por Tailscale, las PC encuentran todos los "
                + "dispositivos, y los dispositivos que ya jugaron juntos se encuentran entre sí. "
                + "Para encontrar otro teléfono la primera vez, añade aquí su nombre o dirección "
                + "de Tailscale (o que él añada la tuya).",
            "Les salles de votre Wi-Fi sont trouvées toutes seules. Par Tailscale, les PC "
                + "trouvent tous les appareils, et les appareils qui ont déjà joué ensemble se "
                + "retrouvent. Pour trouver un autre téléphone la première fois, ajoutez ici son "
                + "nom ou son adresse Tailscale (ou il ajoute la vôtre).");
        put("Devices asked for rooms", "Dispositivos a los que se piden salas",
            "Appareils interrogés pour les salles");
        put("None yet", "Ninguno todavía", "Aucun pour l'instant");
        put("Stop asking %s for rooms?", "¿Dejar de pedir salas a %s?",
            "Ne plus demander de salles à %s ?");
        put("Remove", "Quitar", "Retirer");
        put("Add Device\u2026", "Añadir dispositivo\u2026", "Ajouter un appareil\u2026");
        put("Add a Device", "Añadir un dispositivo", "Ajouter un appareil");
        put("Its Tailscale name (as in the Tailscale app) or address. It is asked for rooms "
                + "from now on.",
            "Su nombre de Tailscale (como aparece en la app de Tailscale) o su dirección. A "
                + "partir de ahora se le pedirán salas.",
            "Son nom Tailscale (comme dans l'appli Tailscale) ou son adresse. On lui demandera "
                + "des salles à partir de maintenant.");
        // Add is written here with Spanish and French, rewritten with the same two values plus
        // Italian by putAll under the cheat-menu strings, and given the same Italian again by it.
        // The shared row ends with Añadir, Ajouter and Aggiungi in whichever order those calls
        // run.
        put("Add", "Añadir", "Ajouter");
        put("e.g. s26-ultra or 100.84.140.32", "p. ej. s26-ultra o 100.84.140.32",
            "ex. s26-ultra ou 100.84.140.32");
        put("Start Menu", "Menú de inicio", "Menu de démarrage");
        put("Leave LAN Game", "Salir de la partida LAN", "Quitter la partie LAN");
        put("Quit Game", "Salir del juego", "Quitter le jeu");
        put("Back to the Game", "Volver al juego", "Retour au jeu");
        put("Connect", "Conectar", "Se connecter");
        // This is the in-game twin of the install-permission sentence above; the two keys share
        // all but the ending, and their translations end with "al juego", "au jeu" and "al gioco"
        // to match.
        put("To install updates, let NSMBW install apps: turn on Allow from this source on the "
                + "next screen, then come back to the game.",
            "Para instalar actualizaciones, permite que NSMBW instale apps: activa Permitir desde "
                + "esta fuente en la siguiente pantalla y luego vuelve al juego.",
            "Pour installer les mises à jour, autorisez NSMBW à installer des applis : activez "
                + "Autoriser cette source sur l'écran suivant, puis revenez au jeu.");
        // From here on putAll sets all three columns in one call, so these keys need no entry in
        // the Italian block below. A later it for one of these keys would still replace its
        // Italian cell, since it writes the same row.
        putAll("Video", "Vídeo", "Vidéo", "Video");
        putAll("Audio", "Audio", "Audio", "Audio");
        putAll("Resolution", "Resolución", "Résolution", "Risoluzione");
        putAll("Rendered at this many lines, then scaled to the screen. Match screen: the "
                + "screen's own.",
            "Se renderiza con estas líneas y luego se escala a la pantalla. Igualar pantalla: "
                + "la de la pantalla.",
            "Rendu avec ce nombre de lignes, puis mis à l'échelle de l'écran. Écran : celle de "
                + "l'écran.",
            "Renderizzato con queste linee, poi scalato sullo schermo. Come lo schermo: quella "
                + "dello schermo.");
        putAll("Fill Screen: a wider view filling the whole screen. 16:9 and 4:3 add black bars.",
            "Llenar pantalla: una vista más ancha que llena toda la pantalla. 16:9 y 4:3 añaden "
                + "barras negras.",
            "Plein écran : une vue plus large qui remplit tout l'écran. 16:9 et 4:3 ajoutent des "
                + "bandes noires.",
            "Riempi schermo: una visuale più ampia che riempie lo schermo. 16:9 e 4:3 aggiungono "
                + "bande nere.");
        putAll("Automatic: Vulkan, else OpenGL ES. Takes effect at the next start.",
            "Automático: Vulkan, si no OpenGL ES. Se aplica en el próximo inicio.",
            "Automatique : Vulkan, sinon OpenGL ES. Prend effet au prochain démarrage.",
            "Automatico: Vulkan, altrimenti OpenGL ES. Vale dal prossimo avvio.");
        putAll("No tearing: frames wait for the display, the game keeps its pace.",
            "Sin cortes: los fotogramas esperan a la pantalla, el juego mantiene su ritmo.",
            "Pas de déchirure : les images attendent l'écran, le jeu garde son rythme.",
            "Niente tearing: i fotogrammi aspettano lo schermo, il gioco mantiene il ritmo.");
        putAll("FPS and each frame's time, top right. The slider sets its size.",
            "FPS y el tiempo de cada fotograma, arriba a la derecha. El control deslizante fija "
                + "su tamaño.",
            "FPS et le temps de chaque image, en haut à droite. Le curseur règle sa taille.",
            "FPS e il tempo di ogni fotogramma, in alto a destra. Il cursore ne regola la "
                + "dimensione.");
        putAll("Monitor Size", "Tamaño del monitor", "Taille du moniteur", "Dimensione del monitor");
        putAll("Animated coins and blocks. Off saves a little GPU work.",
            "Monedas y bloques animados. Desactivado ahorra algo de trabajo a la GPU.",
            "Pièces et blocs animés. Désactivé épargne un peu le GPU.",
            "Monete e blocchi animati. Disattivato risparmia un po' di lavoro alla GPU.");
        putAll("Fixes for phone GPUs that scramble the game's models. Auto: on for the GPUs "
                + "that need them.",
            "Arreglos para GPU de teléfonos que deforman los modelos. Auto: activados en las "
                + "GPU que los necesitan.",
            "Correctifs pour les GPU de téléphone qui déforment les modèles. Auto : activés "
                + "pour les GPU qui en ont besoin.",
            "Correzioni per le GPU dei telefoni che rovinano i modelli. Auto: attive sulle GPU "
                + "che ne hanno bisogno.");
        putAll("Master", "General", "Général", "Generale");
        putAll("Music", "Música", "Musique", "Musica");
        putAll("Sound Effects", "Efectos de sonido", "Effets sonores", "Effetti sonori");
        // Labels and their descriptions are separate rows even when they describe the same
        // control, so a label such as Master can change its translation without affecting the
        // sentence that explains it.
        putAll("The volume of everything.", "El volumen de todo.", "Le volume de tout.",
            "Il volume di tutto.");
        putAll("The background music.", "La música de fondo.", "La musique de fond.",
            "La musica di sottofondo.");
        putAll("Jumps, coins, enemies and the rest.", "Saltos, monedas, enemigos y lo demás.",
            "Sauts, pièces, ennemis et le reste.", "Salti, monete, nemici e il resto.");
        putAll("Menu Sounds", "Sonidos de menú", "Sons des menus", "Suoni dei menu");
        putAll("The menus' cursor, select and back sounds.", "El cursor, elegir y volver de "
                + "los menús.",
            "Le curseur, la sélection et le retour des menus.",
            "Cursore, scelta e indietro dei menu.");
        putAll("Depth Blur", "Desenfoque", "Flou de profondeur", "Sfocatura");
        putAll("The blur and heat haze of desert, beach, water and lava areas.",
            "El desenfoque y la calima del desierto, la playa, el agua y la lava.",
            "Le flou et les ondulations du désert, de la plage, de l'eau et de la lave.",
            "Sfocatura e foschia di deserto, spiaggia, acqua e lava.");
        putAll("The on-screen Wii Remote. A controller hides it while you use it.",
            "El Wii Remote en pantalla. Un mando lo oculta mientras lo usas.",
            "La Wiimote à l'écran. Une manette la masque pendant que vous l'utilisez.",
            "Il Wii Remote sullo schermo. Un controller lo nasconde mentre lo usi.");
        putAll("How solid the on-screen remote looks.",
            "Lo opaco que se ve el mando en pantalla.",
            "L'opacité de la manette à l'écran.",
            "Quanto appare solido il telecomando sullo schermo.");
        putAll("Turning the phone tilts the Wii Remote, for the levels and platforms that use it.",
            "Girar el teléfono inclina el Wii Remote, para los niveles y plataformas que lo usan.",
            "Tourner le téléphone incline la Wiimote, pour les niveaux et plateformes qui "
                + "l'utilisent.",
            "Ruotare il telefono inclina il Wii Remote, per i livelli e le piattaforme che lo "
                + "usano.");
        putAll("A jolt of the phone shakes the Wii Remote: spin jumps and picking things up.",
            "Una sacudida del teléfono agita el Wii Remote: saltos giratorios y recoger cosas.",
            "Une secousse du téléphone secoue la Wiimote : sauts tournoyants et ramasser des "
                + "objets.",
            "Uno scossone del telefono agita il Wii Remote: salti rotanti e raccogliere oggetti.");
        putAll("A short buzz when a touch button is pressed.",
            "Una breve vibración al pulsar un botón táctil.",
            "Une brève vibration quand un bouton tactile est pressé.",
            "Una breve vibrazione quando premi un pulsante touch.");
        putAll("Restart the game to play in this language.",
            "Reinicia el juego para jugar en este idioma.",
            "Redémarrez le jeu pour jouer dans cette langue.",
            "Riavvia il gioco per giocare in questa lingua.");
        putAll("The game's own text needs a language pack: the start menu's language button "
                + "imports one.",
            "El texto del juego necesita un paquete de idioma: el botón de idioma del menú de "
                + "inicio lo importa.",
            "Le texte du jeu a besoin d'un pack de langue : le bouton de langue du menu de "
                + "départ en importe un.",
            "Il testo del gioco ha bisogno di un pacchetto lingua: il pulsante della lingua nel "
                + "menu iniziale ne importa uno.");
        // The %s goes between files/rels/ and .rel.LZ, so f(key, "abc") shows the path
        // files/rels/abc.rel.LZ inside the message in every language; the path text itself is not
        // translated.
        putAll("It has no files/rels/%s.rel.LZ: this port needs the whole disc, as Dolphin's "
                + "Extract Entire Disc makes it.",
            "No tiene files/rels/%s.rel.LZ: este port necesita el disco completo, como lo hace "
                + "Extraer disco completo de Dolphin.",
            "Il n'a pas files/rels/%s.rel.LZ : ce port a besoin du disque entier, comme le "
                + "fait Extraire tout le disque de Dolphin.",
            "Manca files/rels/%s.rel.LZ: questo port ha bisogno del disco intero, come lo crea "
                + "Estrai disco intero di Dolphin.");
        // Here %s follows files/rels/ with no extension after it, so the argument supplies the
        // whole file name shown in the message.
        putAll("Its files/rels/%s is changed: it isn't the original disc (a modded or repacked "
                + "image?). This port runs only the unchanged disc.",
            "Su files/rels/%s está modificado: no es el disco original (¿una imagen con mods o "
                + "reempaquetada?). Este port solo funciona con el disco sin cambios.",
            "Son files/rels/%s est modifié : ce n'est pas le disque d'origine (une image "
                + "moddée ou reconditionnée ?). Ce port ne fonctionne qu'avec le disque d'origine.",
            "Il suo files/rels/%s è modificato: non è il disco originale (un'immagine modificata "
                + "o ricompattata?). Questo port funziona solo con il disco originale.");
        // The Gameplay panels.
        putAll("Gameplay", "Juego", "Jeu", "Partita");
        putAll("No Time Limit", "Sin límite de tiempo", "Sans limite de temps", "Tempo infinito");
        putAll("Infinite Lives", "Vidas infinitas", "Vies infinies", "Vite infinite");
        // The cheat-menu strings.
        putAll("Cancel", "Cancelar", "Annuler", "Annulla");
        // Add already has Spanish and French from put above; this putAll writes the same two
        // values again and adds the Italian, so the row is complete whichever of the calls for
        // this key comes last.
        putAll("Add", "Añadir", "Ajouter", "Aggiungi");
        putAll("Delete", "Eliminar", "Supprimer", "Elimina");
        putAll("Profiles", "Perfiles", "Profils", "Profili");
        putAll("Save as a new profile", "Guardar como perfil nuevo",
            "Enregistrer comme nouveau profil", "Salva come nuovo profilo");
        putAll("Every button is on the screen already.",
            "Todos los botones ya están en pantalla.",
                "Tous les boutons sont déjà à l'écran.",
                "Tutti i pulsanti sono già sullo schermo.");
        putAll("D-Pad", "Cruceta", "Croix directionnelle", "Croce direzionale");
        putAll("Shake", "Sacudir", "Secouer", "Scuoti");
        putAll("Are you sure?", "¿Seguro?", "Êtes-vous sûr ?", "Sei sicuro?");
        putAll("This will mark your save as cheated.",
            "Esto marcará tu partida como trucada.",
                "Votre sauvegarde sera marquée comme trichée.",
                "Il salvataggio verrà segnato come truccato.");
        putAll("Yes", "Sí", "Oui", "Sì");
        // The Spanish and Italian cells equal the English key, and French gives Non. This "No" key
        // is separate from "Off", even though both translate to No in Spanish.
        putAll("No", "No", "Non", "No");
        // The Cheats panel's quieter labels.
        putAll("Power-Up", "Potenciador", "Bonus", "Potenziamento");
        putAll("What the Cheat button gives you.",
            "Lo que te da el botón de truco.",
            "Ce que le bouton de triche vous donne.",
            "Ciò che ti dà il pulsante trucco.");
        // The optional on-screen power-up button.
        putAll("Cheat Button", "Botón de truco", "Bouton de triche", "Pulsante trucco");
        putAll("An on-screen button that gives you the Power-Up. Edit Touch Controls moves it.",
            "Un botón en pantalla que te da el potenciador. Se mueve en Editar controles "
                + "táctiles.",
            "Un bouton à l'écran qui vous donne le bonus. Modifier les commandes tactiles le "
                + "déplace.",
            "Un pulsante su schermo che ti dà il potenziamento. Si sposta da Modifica controlli "
                + "touch.");
        // Grouping and order of these calls do not matter to lookups, since TABLE is a HashMap
        // reached only by key; rows can be moved between blocks as long as each key's last write
        // per column is the wanted one.
        putAll("Small", "Pequeño", "Petit", "Piccolo");
        putAll("Super Mushroom", "Superchampiñón", "Super champignon", "Super fungo");
        putAll("Fire Flower", "Flor de fuego", "Fleur de feu", "Fiore di fuoco");
        putAll("Mini Mushroom", "Minichampiñón", "Mini champignon", "Minifungo");
        putAll("Propeller Mushroom", "Champiñón hélice", "Champignon hélice", "Fungo elica");
        putAll("Penguin Suit", "Traje de pingüino", "Costume de pingouin", "Costume da pinguino");
        putAll("Ice Flower", "Flor de hielo", "Fleur de glace", "Fiore di ghiaccio");
        putAll("Star", "Estrella", "Étoile", "Stella");
        putAll("Hammer Suit", "Traje de martillo", "Costume de marteau", "Tuta martello");
        // The cheat toggles' explanations.
        putAll("The course timer stands still: take your time.",
            "El tiempo del nivel se detiene: tómate tu tiempo.",
            "Le chrono du niveau s'arrête : prenez votre temps.",
            "Il tempo del livello si ferma: fai con calma.");
        putAll("A miss costs no life.", "Perder no cuesta vidas.",
                "Perdre ne coûte aucune vie.", "Perdere non costa vite.");
        putAll("These keep the game's own rules in LAN play.",
            "En LAN se juega con las reglas normales del juego.",
            "En LAN, ce sont les règles normales du jeu.",
            "In LAN valgono le regole normali del gioco.");
        // The touch-controls editor.
        putAll("Edit Touch Controls", "Editar controles táctiles", "Modifier les commandes "
                + "tactiles", "Modifica i controlli touch");
        putAll("Drag a control to move it. Pinch it, or tap it and use Bigger or Smaller, "
                + "to resize it.",
            "Arrastra un control para moverlo. Pellízcalo, o tócalo y usa Más grande o Más "
                + "pequeño, para cambiar su tamaño.",
            "Faites glisser une commande pour la déplacer. Pincez-la, ou touchez-la puis "
                + "Plus grand ou Plus petit, pour la redimensionner.",
            "Trascina un controllo per spostarlo. Pizzicalo, o toccalo e usa Più grande o "
                + "Più piccolo, per ridimensionarlo.");
        putAll("Smaller", "Más pequeño", "Plus petit", "Più piccolo");
        putAll("Bigger", "Más grande", "Plus grand", "Più grande");
        putAll("Reset", "Restablecer", "Réinitialiser", "Ripristina");
        // The NewerSMBW mode. "Newer" stays English in every language: it is
        // the mod's own name.
        putAll("Newer Super Mario Bros. Wii, recompiled to run natively",
            "Newer Super Mario Bros. Wii, recompilado para ejecutarse de forma nativa",
            "Newer Super Mario Bros. Wii, recompilé pour fonctionner en natif",
            "Newer Super Mario Bros. Wii, ricompilato per funzionare in modo nativo");
        putAll("Newer Game Data", "Datos del juego de Newer", "Données du jeu Newer",
                "Dati del gioco di Newer");
        putAll("1. Have your own Newer Super Mario Bros. Wii v1.30 for the USA (SMNE03) as a "
                + "disc image (.iso).\n"
                + "2. Copy it to this phone and tap Import Disc Image (.iso)… below: it's "
                + "extracted here.\n\n"
                + "Or extract it in Dolphin (Properties, Filesystem, Extract Entire Disc) and "
                + "import that folder or a zip of it.",
            "1. Ten tu propio Newer Super Mario Bros. Wii v1.30 de EE. UU. (SMNE03) como "
                + "imagen de disco (.iso).\n"
                + "2. Cópiala a este teléfono y toca Importar imagen de disco (.iso)… abajo: "
                + "se extrae aquí.\n\n"
                + "O extráela en Dolphin (Propiedades, Sistema de archivos, Extraer disco "
                + "entero) e importa esa carpeta o un zip de ella.",
            "1. Ayez votre propre Newer Super Mario Bros. Wii v1.30 américain (SMNE03) en "
                + "image disque (.iso).\n"
                + "2. Copiez-la sur ce téléphone et touchez Importer une image disque "
                + "(.iso)… ci-dessous : elle est extraite ici.\n\n"
                + "Ou extrayez-la dans Dolphin (Propriétés, Système de fichiers, Extraire le "
                + "disque entier) et importez ce dossier ou un zip de celui-ci.",
            "1. Procurati il tuo Newer Super Mario Bros. Wii v1.30 USA (SMNE03) come "
                + "immagine disco (.iso).\n"
                + "2. Copiala su questo telefono e tocca Importa immagine disco (.iso)… qui "
                + "sotto: viene estratta qui.\n\n"
                + "Oppure estraila in Dolphin (Proprietà, File system, Estrai intero disco) e "
                + "importa quella cartella o un suo zip.");
        putAll("Import your own Newer Super Mario Bros. Wii v1.30 (USA, SMNE03) once: its disc "
                + "image, the folder Dolphin's Extract Entire Disc makes from it, or a zip of "
                + "that folder. Newer keeps saves of its own.",
            "Importa una vez tu propio Newer Super Mario Bros. Wii v1.30 (EE. UU., SMNE03): su "
                + "imagen de disco, la carpeta que crea Extraer disco entero de Dolphin o un zip "
                + "de esa carpeta. Newer tiene sus propias partidas guardadas.",
            "Importez une fois votre propre Newer Super Mario Bros. Wii v1.30 (USA, SMNE03) : "
                + "son image disque, le dossier créé par Extraire le disque entier de Dolphin, "
                + "ou un zip de ce dossier. Newer a ses propres sauvegardes.",
            "Importa una volta il tuo Newer Super Mario Bros. Wii v1.30 (USA, SMNE03): la sua "
                + "immagine disco, la cartella creata da Estrai intero disco di Dolphin, o uno "
                + "zip di quella cartella. Newer ha salvataggi suoi.");
        // This capitalised title and the lowercase "support module" in the question below are
        // different keys; each caller must use the capitalisation its literal has.
        putAll("Remove the NewerSMBW Support Module",
            "Quitar el módulo de soporte de NewerSMBW",
                "Retirer le module de prise en charge NewerSMBW",
                "Rimuovi il modulo di supporto NewerSMBW");
        putAll("Remove the NewerSMBW support module? Newer's game files and saves stay; "
                + "download the module again to play it.",
            "¿Quitar el módulo de soporte de NewerSMBW? Los archivos y partidas de Newer se "
                + "conservan; vuelve a descargar el módulo para jugarlo.",
            "Retirer le module de prise en charge NewerSMBW ? Les fichiers et sauvegardes de "
                + "Newer restent ; téléchargez à nouveau le module pour y jouer.",
            "Rimuovere il modulo di supporto NewerSMBW? I file e i salvataggi di Newer "
                + "restano; scarica di nuovo il modulo per giocarci.");
        putAll("Download the NewerSMBW support module!", "¡Descarga el módulo de soporte "
                + "de NewerSMBW!", "Téléchargez le module de prise en charge NewerSMBW !",
                "Scarica il modulo di supporto NewerSMBW!");
        putAll("Downloading the NewerSMBW support module",
            "Descargando el módulo de soporte de NewerSMBW",
                "Téléchargement du module de prise en charge NewerSMBW",
                "Download del modulo di supporto NewerSMBW");
        putAll("The NewerSMBW support module is installed. Import your Newer Super Mario Bros. "
                + "Wii, then tap Play.",
            "El módulo de soporte de NewerSMBW está instalado. Importa tu Newer Super Mario "
                + "Bros. Wii y toca Jugar.",
            "Le module de prise en charge NewerSMBW est installé. Importez votre Newer "
                + "Super Mario Bros. Wii, puis touchez Jouer.",
            "Il modulo di supporto NewerSMBW è installato. Importa il tuo Newer Super Mario "
                + "Bros. Wii, poi tocca Gioca.");
        putAll("This build of the app comes without the NewerSMBW support module.",
            "Esta compilación de la app no incluye el módulo de soporte de NewerSMBW.",
            "Cette version de l'appli est fournie sans le module de prise en charge NewerSMBW.",
            "Questa build dell'app non ha il modulo di supporto NewerSMBW.");
        putAll("Newer Super Mario Bros. Wii runs on a build of the game of its own: the "
                + "support module, a separate download from this version's GitHub release, so the "
                + "app stays small for everyone else.",
            "Newer Super Mario Bros. Wii funciona con una compilación propia del juego: el "
                + "módulo de soporte, una descarga aparte de la versión de GitHub de esta app, "
                + "para que la app siga siendo pequeña para todos los demás.",
            "Newer Super Mario Bros. Wii fonctionne avec sa propre version du jeu : le module "
                + "de prise en charge, un téléchargement séparé depuis la version GitHub de "
                + "cette appli, pour que l'appli reste légère pour tous les autres.",
            "Newer Super Mario Bros. Wii gira su una build del gioco tutta sua: il modulo di "
                + "supporto, un download a parte dalla release GitHub di questa versione, così "
                + "l'app resta leggera per tutti gli altri.");
        putAll("Newer Super Mario Bros. Wii needs its support module: download it below.",
            "Newer Super Mario Bros. Wii necesita su módulo de soporte: descárgalo abajo.",
            "Newer Super Mario Bros. Wii a besoin de son module de prise en charge : "
                + "téléchargez-le ci-dessous.",
            "Newer Super Mario Bros. Wii ha bisogno del suo modulo di supporto: scaricalo qui "
                + "sotto.");
        putAll("No Newer game data yet. Import its disc image, the folder Dolphin made, or a "
                + "zip of it.",
            "Aún no hay datos de Newer. Importa su imagen de disco, la carpeta que creó "
                + "Dolphin o un zip de ella.",
            "Pas encore de données de Newer. Importez son image disque, le dossier créé par "
                + "Dolphin, ou un zip de celui-ci.",
            "Ancora nessun dato di Newer. Importa la sua immagine disco, la cartella creata da "
                + "Dolphin o un suo zip.");
        putAll("That is another version of Newer Super Mario Bros. Wii. This port runs v1.30 "
                + "for the USA.",
            "Esa es otra versión de Newer Super Mario Bros. Wii. Este port ejecuta la v1.30 "
                + "de EE. UU.",
            "C'est une autre version de Newer Super Mario Bros. Wii. Ce portage lance la "
                + "v1.30 américaine.",
            "Questa è un'altra versione di Newer Super Mario Bros. Wii. Questo port esegue la "
                + "v1.30 USA.");
        putAll("That is %s, not Newer Super Mario Bros. Wii for the USA (SMNE03).",
            "Eso es %s, no Newer Super Mario Bros. Wii de EE. UU. (SMNE03).",
            "C'est %s, pas Newer Super Mario Bros. Wii américain (SMNE03).",
            "Quello è %s, non Newer Super Mario Bros. Wii USA (SMNE03).");
        // Like the disc-image clauses, this key starts lowercase and has no final period. It is a
        // separate row from the capitalised "This build of the app comes without…" sentence even
        // though both describe the same situation.
        putAll("this version of the app has no Newer module",
            "esta versión de la app no tiene módulo de Newer",
            "cette version de l'appli n'a pas de module Newer",
            "questa versione dell'app non ha il modulo Newer");
        // %d takes an integral argument: f(key, 500) gives "GitHub respondió 500" in Spanish and
        // "GitHub a répondu 500" in French.
        putAll("GitHub answered %d", "GitHub respondió %d", "GitHub a répondu %d",
                "GitHub ha risposto %d");
        putAll("the download doesn't match this version's module",
            "la descarga no coincide con el módulo de esta versión",
            "le téléchargement ne correspond pas au module de cette version",
            "il download non corrisponde al modulo di questa versione");
        // The Italian column for the strings above that only have Spanish and French.
        it("Language", "Lingua");
        // Each it below writes only cell 2, into the row that put created earlier in this
        // initializer. For a key with no earlier put or putAll, row creates a fresh array, and its
        // Spanish and French cells stay null.
        it("Help", "Aiuto");
        it("New Super Mario Bros. Wii, recompiled to run natively",
            "New Super Mario Bros. Wii, ricompilato per funzionare in modo nativo");
        it("Play", "Gioca");
        it("Mods", "Mod");
        it("Coming Soon!", "Prossimamente!");
        it("Updates", "Aggiornamenti");
        it("Check for Updates", "Cerca aggiornamenti");
        it("Auto Update", "Aggiornamento automatico");
        // This key begins "On:" and is its own row; the short "On" label row is not affected by
        // it, and its Italian translation starts with Sì.
        it("On: opening the app installs the latest release from GitHub when there is one. "
                + "Your saves, settings and game files are kept.",
            "Sì: all'apertura l'app installa l'ultima versione da GitHub, se ce n'è una. "
                + "Salvataggi, impostazioni e file del gioco vengono mantenuti.");
        it("Options", "Opzioni");
        it("Settings", "Impostazioni");
        it("Tailscale & LAN Devices", "Dispositivi Tailscale e LAN");
        it("Skip Start Menu", "Salta il menu iniziale");
        it("On: opening the app goes straight into the game. In the game, the phone's Back "
                + "gesture and Start Menu bring you back here.",
            "Sì: all'apertura l'app entra subito nel gioco. Nel gioco, il gesto Indietro del "
                + "telefono e Start Menu ti riportano qui.");
        it("Xiaomi Mode", "Modalità Xiaomi");
        it("On: the game runs in the app's main process. For Xiaomi, Redmi and POCO phones "
                + "(on by default there), whose system closes the game's own process and leaves a "
                + "black screen.",
            "Sì: il gioco gira nel processo principale dell'app. Per i telefoni Xiaomi, Redmi e "
                + "POCO (attiva di serie su di essi), il cui sistema chiude il processo del gioco "
                + "e lascia lo schermo nero.");
        it("GPU Driver", "Driver GPU");
        it("Run the game on a driver from a zip, such as Turnip, in place of the phone's own. "
                + "If a new driver stops the game from starting, Default comes back by itself.",
            "Esegue il gioco con un driver da uno zip, come Turnip, al posto di quello del "
                + "telefono. Se un nuovo driver impedisce l'avvio del gioco, Predefinito torna "
                + "da solo.");
        it("Only for phones with a Snapdragon chip.", "Solo per i telefoni con chip Snapdragon.");
        it("Default", "Predefinito");
        it("Import\u2026", "Importa\u2026");
        it("Delete\u2026", "Elimina\u2026");
        it("Delete a GPU driver", "Elimina un driver GPU");
        it("Importing the GPU driver", "Importazione del driver GPU");
        it("%s is ready. The game uses it from its next start.",
            "%s è pronto. Il gioco lo userà dal prossimo avvio.");
        it("This zip isn't a GPU driver: it has no meta.json.",
            "Questo zip non è un driver GPU: non ha un meta.json.");
        it("This zip isn't a GPU driver: its meta.json can't be read.",
            "Questo zip non è un driver GPU: il suo meta.json non si può leggere.");
        it("This zip isn't a GPU driver: the library its meta.json names isn't in it.",
            "Questo zip non è un driver GPU: non contiene la libreria indicata dal suo "
                + "meta.json.");
        it("This driver needs Android API %s or newer.",
            "Questo driver richiede l'API Android %s o successiva.");
        it("The game closed right after starting on the new GPU driver, so it's back on "
                + "Default. You can pick that driver again under GPU Driver.",
            "Il gioco si è chiuso subito dopo l'avvio con il nuovo driver GPU, quindi è "
                + "tornato a Predefinito. Puoi sceglierlo di nuovo in Driver GPU.");
        // Sets Italian for the "On" row that put created above, giving Sí, Oui and Sì across the
        // three cells.
        it("On", "Sì");
        it("Off", "No");
        it("Game Data", "Dati del gioco");
        it("Get the game files (once)", "Ottieni i file del gioco (una volta)");
        it("1. In Dolphin on a computer, right-click New Super Mario Bros. Wii and choose "
                + "Properties.\n"
                + "2. Open Filesystem, right-click the disc at the top and choose Extract Entire "
                + "Disc.\n"
                + "3. Copy that folder (or a zip of it) to this phone.\n"
                + "4. Tap Import from Extracted Game Data Folder… or Import Game Data Zip… below "
                + "and choose it.\n\n"
                + "Use the USA disc, revision 1 (SMNE01): Dolphin shows the revision under "
                + "Properties > Info.",
            "1. In Dolphin su un computer, fai clic destro su New Super Mario Bros. Wii e scegli "
                + "Proprietà.\n"
                + "2. Apri Filesystem, fai clic destro sul disco in alto e scegli Estrai intero "
                + "disco.\n"
                + "3. Copia quella cartella (o un suo zip) su questo telefono.\n"
                + "4. Tocca Importa dalla cartella dei dati estratti… o Importa zip dei dati del "
                + "gioco… qui sotto e sceglila.\n\n"
                + "Usa il disco USA, revisione 1 (SMNE01): Dolphin mostra la revisione in "
                + "Proprietà > Info.");
        it("Import your own New Super Mario Bros. Wii (USA, SMNE01) once. Easiest: the folder "
                + "Dolphin's Extract Entire Disc makes (DATA, or the folder that holds it), or a "
                + "zip of that folder. Your saves are kept.",
            "Importa una volta il tuo New Super Mario Bros. Wii (USA, SMNE01). Il modo più "
                + "semplice: la cartella creata da Estrai intero disco di Dolphin (DATA, o la "
                + "cartella che la contiene), o uno zip di quella cartella. I salvataggi vengono "
                + "mantenuti.");
        it("Import from Extracted Game Data Folder\u2026",
            "Importa dalla cartella dei dati estratti\u2026");
        it("Import Game Data Zip\u2026", "Importa zip dei dati del gioco\u2026");
        it("Import Disc Image (.iso)\u2026", "Importa immagine disco (.iso)\u2026");
        it("Have the disc image itself? Import the .iso: it's extracted on this phone, the way "
                + "Dolphin does it, with no computer needed.",
            "Hai l'immagine del disco? Importa il file .iso: viene estratto su questo telefono, "
                + "come fa Dolphin, senza bisogno di un computer.");
        it("Extracting the disc image", "Estrazione dell'immagine disco");
        it("Reading the disc image\u2026", "Lettura dell'immagine disco\u2026");
        it("That file isn't a Wii disc image. Pick the .iso itself; compressed images "
                + "(.rvz, .wbfs, .wia) can be turned into one with Dolphin's Convert File.",
            "Quel file non è un'immagine disco Wii. Scegli il file .iso; le immagini compresse "
                + "(.rvz, .wbfs, .wia) si possono convertire con Converti file di Dolphin.");
        it("There isn't enough free space on this phone: the game takes %d MB.",
            "Non c'è abbastanza spazio libero su questo telefono: il gioco occupa %d MB.");
        it("that isn't a Wii disc image", "non è un'immagine disco Wii");
        it("that disc image isn't encrypted the way a Wii disc is",
            "quell'immagine non è cifrata come un disco Wii");
        it("the disc image is cut short", "l'immagine disco è incompleta");
        it("that disc image isn't from a retail Wii disc",
            "quell'immagine non viene da un disco Wii originale");
        it("that disc image has no game partition",
            "quell'immagine disco non ha una partizione di gioco");
        it("the disc's file table is damaged", "la tabella dei file del disco è danneggiata");
        it("Download Logs (For Github Reports)", "Scarica i log (per le segnalazioni su GitHub)");
        it("No game data yet. Import the folder Dolphin made, or a zip of it.",
            "Ancora nessun dato del gioco. Importa la cartella creata da Dolphin, o un suo zip.");
        it("The imported game can't be played. %s", "Il gioco importato non si può avviare. %s");
        it("Game data is installed and checked.", "I dati del gioco sono installati e verificati.");
        it("Starting the LAN game...", "Avvio della partita in LAN...");
        it("OK", "OK");
        it("Done", "Fatto");
        it("Back", "Indietro");
        // The third write to the Cancel row; the Italian value matches the one putAll already
        // stored, so the result is unchanged.
        it("Cancel", "Annulla");
        it("Checking for updates\u2026", "Ricerca aggiornamenti\u2026");
        it("Couldn't check for updates: %s", "Impossibile cercare aggiornamenti: %s");
        it("The latest release has no Android download.",
            "L'ultima versione non ha un download per Android.");
        it("You have the latest version (%s).", "Hai l'ultima versione (%s).");
        it("NSMBW %s is available", "NSMBW %s è disponibile");
        it("To install updates, let NSMBW install apps: turn on Allow from this source on the "
                + "next screen, then come back here.",
            "Per installare gli aggiornamenti, consenti a NSMBW di installare app: attiva "
                + "Consenti da questa fonte nella prossima schermata, poi torna qui.");
        it("Open Settings", "Apri impostazioni");
        it("Not Now", "Non ora");
        it("Downloading\u2026", "Download\u2026");
        it("Downloading\u2026 %d of %d MB", "Download\u2026 %d di %d MB");
        it("Updating to NSMBW %s", "Aggiornamento a NSMBW %s");
        it("The update failed: %s", "L'aggiornamento non è riuscito: %s");
        it("Installing NSMBW %s\u2026", "Installazione di NSMBW %s\u2026");
        it("Getting Started", "Primi passi");
        it("1. Import New Super Mario Bros. Wii", "1. Importa New Super Mario Bros. Wii");
        it("Use your own USA New Super Mario Bros. Wii (SMNE01, revision 1). Easiest: in Dolphin "
                + "on a computer, right-click the game, choose Properties, Filesystem, then "
                + "right-click the disc and choose Extract Entire Disc. Copy that folder (or a zip "
                + "of it) to this phone and tap Import. Dolphin shows the revision under Properties "
                + "> Info.",
            "Usa il tuo New Super Mario Bros. Wii USA (SMNE01, revisione 1). Il modo più "
                + "semplice: in Dolphin su un computer, fai clic destro sul gioco, scegli "
                + "Proprietà, Filesystem, poi fai clic destro sul disco e scegli Estrai intero "
                + "disco. Copia quella cartella (o un suo zip) su questo telefono e tocca Importa. "
                + "Dolphin mostra la revisione in Proprietà > Info.");
        it("2. Play", "2. Gioca");
        it("Tap Play. For LAN play, move up to the Couch button at the top right of the save file "
                + "screen and switch it to LAN; every player imports their own game.",
            "Tocca Gioca. Per giocare in LAN, sali fino al pulsante Locale in alto a destra nella "
                + "schermata dei file e passalo a LAN; ogni giocatore importa il proprio gioco.");
        it("Stuck on a step?", "Bloccato a un passaggio?");
        it("The GitHub page covers the supported game, the steps above and common problems.",
            "La pagina GitHub spiega il gioco supportato, i passaggi qui sopra e i problemi "
                + "comuni.");
        it("Setup Guide on GitHub", "Guida all'installazione su GitHub");
        it("Saved, but there are no game logs yet: play once, then download them again.",
            "Salvato, ma non ci sono ancora log del gioco: gioca una volta, poi scaricali di "
                + "nuovo.");
        it("Saved the logs of the last game session. Attach the zip to your GitHub issue.",
            "Salvati i log dell'ultima sessione di gioco. Allega lo zip alla tua segnalazione su "
                + "GitHub.");
        it("Saved the logs of the last %d game sessions. Attach the zip to your GitHub issue.",
            "Salvati i log delle ultime %d sessioni di gioco. Allega lo zip alla tua "
                + "segnalazione su GitHub.");
        it("Could not save the logs: %s", "Impossibile salvare i log: %s");
        it("Looking at the game files\u2026", "Controllo dei file del gioco\u2026");
        it("Importing game data", "Importazione dei dati del gioco");
        it("%s\n\nNothing was changed.", "%s\n\nNon è stato cambiato nulla.");
        it("Import failed: %s", "Importazione non riuscita: %s");
        it("Imported %d files. Tap Play to start.", "Importati %d file. Tocca Gioca per iniziare.");
        it("%d of %d files", "%d di %d file");
        it("%d of %d MB", "%d di %d MB");
        it("%d files", "%d file");
        it("The folder doesn't include all required files.",
            "La cartella non include tutti i file necessari.");
        it("That folder's sys/boot.bin is too short, so the game can't be identified.",
            "Il sys/boot.bin di quella cartella è troppo corto, quindi il gioco non può essere "
                + "identificato.");
        it("Its sys/boot.bin is too short, so the game can't be identified.",
            "Il suo sys/boot.bin è troppo corto, quindi il gioco non può essere identificato.");
        it("That is %s, not New Super Mario Bros. Wii for the USA (SMNE01). This port runs only "
                + "the USA disc, revision 1.",
            "Questo è %s, non New Super Mario Bros. Wii USA (SMNE01). Questo port funziona solo "
                + "con il disco USA, revisione 1.");
        it("That is New Super Mario Bros. Wii revision %d. This port runs only revision 1 "
                + "(Dolphin shows it under Properties > Info).",
            "Questo è New Super Mario Bros. Wii revisione %d. Questo port funziona solo con la "
                + "revisione 1 (Dolphin la mostra in Proprietà > Info).");
        it("Display", "Schermo");
        it("Controls", "Comandi");
        it("Aspect Ratio", "Formato");
        it("Render Resolution", "Risoluzione di rendering");
        it("Performance Monitor", "Monitor prestazioni");
        it("Spinning Coins", "Monete rotanti");
        it("V-Sync", "V-Sync");
        it("Graphics Compatibility", "Compatibilità grafica");
        it("Renderer", "Renderer");
        it("Automatic", "Automatico");
        it("Automatic (recommended): Vulkan, else OpenGL ES",
            "Automatico (consigliato): Vulkan, altrimenti OpenGL ES");
        it("OpenGL ES 3.1+ (in a later version)", "OpenGL ES 3.1+ (in una versione futura)");
        it("Auto", "Auto");
        it("Auto (recommended): on for the GPUs that need it",
            "Auto (consigliato): attiva per le GPU che ne hanno bisogno");
        it("On: always use the GPU fixes", "Sì: usa sempre le correzioni per la GPU");
        it("Off: never use them", "No: non usarle mai");
        it("Original 4:3", "4:3 originale");
        it("Fill Screen", "Riempi lo schermo");
        it("Match screen", "Come lo schermo");
        it("Touch Controls", "Comandi touch");
        it("Touch Control Opacity", "Opacità dei comandi touch");
        it("Tilt (turn the phone)", "Inclinazione (ruota il telefono)");
        it("Shake (jolt the phone)", "Scossa (scuoti il telefono)");
        it("Vibration", "Vibrazione");
        it("This phone", "Questo telefono");
        it("No network", "Nessuna rete");
        it("Rooms on your Wi-Fi are found by themselves. Over Tailscale, PCs find every device, "
                + "and devices that have played together find each other. To find another phone "
                + "the first time, add its Tailscale name or address here (or it adds yours).",
            "Le stanze sulla tua rete Wi-Fi si trovano da sole. Con Tailscale, i PC trovano ogni "
                + "dispositivo e i dispositivi che hanno già giocato insieme si ritrovano. Per "
                + "trovare un altro telefono la prima volta, aggiungi qui il suo nome o indirizzo "
                + "Tailscale (o lui aggiunge il tuo).");
        it("Devices asked for rooms", "Dispositivi a cui chiedere le stanze");
        it("None yet", "Ancora nessuno");
        it("Stop asking %s for rooms?", "Smettere di chiedere le stanze a %s?");
        it("Remove", "Rimuovi");
        it("Add Device\u2026", "Aggiungi dispositivo\u2026");
        it("Add a Device", "Aggiungi un dispositivo");
        it("Its Tailscale name (as in the Tailscale app) or address. It is asked for rooms "
                + "from now on.",
            "Il suo nome Tailscale (come nell'app Tailscale) o il suo indirizzo. D'ora in poi "
                + "gli verranno chieste le stanze.");
        // The third write to the Add row's Italian cell, with the same value putAll stored, so the
        // row stays Añadir, Ajouter, Aggiungi.
        it("Add", "Aggiungi");
        it("e.g. s26-ultra or 100.84.140.32", "es. s26-ultra o 100.84.140.32");
        it("Start Menu", "Menu iniziale");
        it("Leave LAN Game", "Esci dalla partita LAN");
        it("Quit Game", "Esci dal gioco");
        it("Back to the Game", "Torna al gioco");
        it("Connect", "Connetti");
        it("To install updates, let NSMBW install apps: turn on Allow from this source on the "
                + "next screen, then come back to the game.",
            "Per installare gli aggiornamenti, consenti a NSMBW di installare app: attiva "
                + "Consenti da questa fonte nella prossima schermata, poi torna al gioco.");
        // No put or putAll in this initializer names the language-pack keys from here on, so their
        // rows hold Italian only; with Spanish or French current, t logs each one and shows
        // English. onDisc is false only for index 3, Italian, the one column these keys fill.
        it("Language Pack\u2026", "Pacchetto lingua\u2026");
        it("Language Pack", "Pacchetto lingua");
        it("A language pack is installed: the game's own text is in this language.",
            "È installato un pacchetto lingua: anche i testi del gioco sono in questa lingua.");
        // The newline-free key joins its pieces at compile time; "translator; until" must keep the
        // single space after the semicolon for a caller's literal to match.
        it("The start menu and the port's menus are in this language. For the game's own text, "
                + "import a language pack zip made by a translator; until then it stays English.",
            "Il menu iniziale e i menu del port sono in questa lingua. Per i testi del gioco, "
                + "importa lo zip di un pacchetto lingua creato da un traduttore; fino ad allora "
                + "restano in inglese.");
        it("Replace\u2026", "Sostituisci\u2026");
        it("Import Language Pack\u2026", "Importa pacchetto lingua\u2026");
        it("Importing the language pack", "Importazione del pacchetto lingua");
        // The key quotes a folder name and a disc path; the Italian keeps both unchanged, since
        // they name files rather than words to translate.
        it("That zip doesn't hold a language pack: it needs a Message folder, as in the disc's "
                + "files/US/EngUS.",
            "Quello zip non contiene un pacchetto lingua: serve una cartella Message, come in "
                + "files/US/EngUS del disco.");
        // Italian only, like the other language-pack rows in this group.
        it("The language pack is installed. The game uses it the next time it starts.",
            "Il pacchetto lingua è installato. Il gioco lo userà al prossimo avvio.");
    }

    /**
     * Sets only Spanish and French; Italian comes from it() or putAll(). A second put for the same
     * key overwrites those two cells and keeps any Italian already set.
     */
    private static void put(String en, String es, String fr) {
        // row returns the array already in TABLE when the key exists, so writing t[0] and t[1]
        // changes the stored row in place, and no put back into the map is needed.
        String[] t = row(en);
        t[0] = es;
        t[1] = fr;
    }

    /** Sets the Italian column. */
    private static void it(String en, String itTranslation) {
        // Only cell 2 is touched, so calling it before or after put for the same key gives the
        // same row. For a key that no put or putAll names, the Spanish and French cells stay null,
        // and t falls back to English in those languages.
        row(en)[2] = itTranslation;
    }

    /** Sets Spanish, French and Italian at once. */
    private static void putAll(String en, String es, String fr, String itTranslation) {
        // All three cells are replaced, whatever put or it wrote before for this key. An it that
        // runs later for the same key replaces the Italian cell again.
        String[] t = row(en);
        t[0] = es;
        t[1] = fr;
        t[2] = itTranslation;
    }

    private static String[] row(String en) {
        // Each row has CODES.length - 1 cells: Spanish at 0, French at 1, Italian at 2, so a
        // language's cell is its CODES index minus one. Cells that no call sets stay null, and t
        // treats null as untranslated. put, it and putAll all share this one row per key, so a key
        // written twice keeps the last value written to each column. This is only called from the
        // static initializer.
        return TABLE.computeIfAbsent(en, k -> new String[CODES.length - 1]);
    }

    /**
     * Index into CODES for the active language. It starts at 0, so t returns English until load or
     * set runs; load and set write it, and index and t read it.
     */
    private static int current;

    /**
     * Needs to run before t can return anything but English, since it is the only way current
     * picks up the saved code at start-up.
     */
    static void load(Context context) {
        // indexOf compares with equals, so a value not in CODES, including null, gives -1, which
        // Math.max turns into 0, English. For example, "fr" gives current 2 and "de" gives 0.
        current = Math.max(0, Arrays.asList(CODES).indexOf(AppFiles.gameLanguage(context)));
    }

    /**
     * Returns the same index used for CODES and NAMES, so a caller can show NAMES[index()] for the
     * current choice.
     */
    static int index() { return current; }

    /**
     * index must be 0 to 3: CODES[index] throws ArrayIndexOutOfBoundsException otherwise, and that
     * is not caught here because only IOException is handled.
     */
    static void set(Context context, int index) {
        try {
            // The code string, not the index, is what gets saved, so load later maps it back
            // through indexOf; reordering CODES would not break saved settings, only the meaning
            // of numeric indexes.
            AppFiles.setGameLanguage(context, CODES[index]);
            // current moves only after setGameLanguage returns without throwing, so a failed save
            // leaves the in-memory language as it was and t keeps using the old one.
            current = index;
        } catch (IOException e) {
            // The failure is logged under the NSMBW tag and not reported to the caller; set
            // returns normally, and a caller can compare index() with the index it passed to see
            // whether the change took.
            Log.e("NSMBW", "could not save the language", e);
        }
    }

    /** Looks a string up in the current language; English, whose keys are the
        code's string literals themselves, is the fallback. */
    static String t(String en) {
        // English returns the key at once, with no map lookup and no warning, so English never
        // logs untranslated strings even for keys that have no row.
        if (current == 0) return en;
        // HashMap accepts a null key, so t(null) finds no row, logs "untranslated: null" and
        // returns null.
        String[] row = TABLE.get(en);
        if (row != null) {
            // Cell current minus one: with current 3 (Italian) this reads row[2]. A row with that
            // cell null, as for language-pack keys in Spanish or French, falls through to the
            // fallback below.
            if (row[current - 1] != null) return row[current - 1];
        }
        // One line per untranslated string, in logcat.
        Log.w("NSMBW", "untranslated: " + en);
        // Reached both when the key has no row and when its cell for the current language is null.
        // Every such call logs again, so a string shown often logs often.
        return en;
    }

    /**
     * Translates first and formats second, so the placeholders come from the translated cell, and
     * every translation must keep the same placeholders in the same order as the English key.
     */
    static String f(String en, Object... args) {
        // Locale.ROOT keeps number formatting the same for every language. Missing placeholders
        // make String.format ignore extra arguments, and too few arguments for the placeholders
        // throws MissingFormatArgumentException. For example, f("%d of %d MB", 3, 10) with French
        // current returns "3 sur 10 Mo".
        return String.format(Locale.ROOT, t(en), args);
    }

    /** Whether the imported disc's own text comes in this language. */
    static boolean onDisc(int index) { return index < 3; }
}
