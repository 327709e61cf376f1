/*
 * A fixed lookup table maps exact English interface strings to French and German translations. The
 * static block fills one package-visible `HashMap` once, when the class is first initialised. Each
 * key is the full English text or a fragment of a longer message, with its spacing and punctuation
 * kept. Each value is a two-element array: French at index 0 and German at index 1. The private
 * constructor keeps the class from being instantiated, so the map is its only content.
 */
package com.britetro.mydreamtv.revize;

import java.util.HashMap;

/**
 * Revize - ceviri: Ingilizce metinden ceviriye giden tablo.
 *
 *   - Kayit bicimi: TABLO.put("Ingilizce metin", new String[]{"fr", "de"});
 *   - String[0] Fransizca (fr), String[1] Almanca (de).
 */
final class Ceviri {

    /**
     * Keys are matched by exact `String` equality, so case, leading and trailing spaces, newlines,
     * quotes and symbols all count. `"Aspect:"` without its trailing space would not find the
     * `"Aspect: "` entry. Every value built in the static block is a fresh two-element array.
     * Because the map and its arrays are mutable and package-visible, any class in this package
     * can change an entry after initialisation.
     */
    static final HashMap<String, String[]> TABLO = new HashMap<>();
    static {
        // The leading newline and trailing space are part of the key. This is a fragment meant to
        // sit before a number. For example, `"\nRetrying in " + 5` followed by the `" s. Press
        // REFRESH to retry now."` entry gives a full sentence. Both translations keep the same
        // newline and trailing space so the joined text stays aligned.
        TABLO.put("\nRetrying in ", new String[]{"\nNouvel essai dans ", "\nNeuer Versuch in "});
        // The five leading spaces are carried over into both translations. The arrow glyphs and
        // the middle dot are kept unchanged, so only the words between them differ.
        TABLO.put("     ▲ ▼ move · OK done", new String[]{"     ▲ ▼ déplacer · OK terminer", "     ▲ ▼ verschieben · OK fertig"});
        TABLO.put("   — hidden", new String[]{"   · masquée", "   · ausgeblendet"});
        TABLO.put("  (mine)", new String[]{"  (la mienne)", "  (meine)"});
        // Both translations here are the same as the English key. The entry therefore returns the
        // same text in every language.
        TABLO.put("  (normal)", new String[]{"  (normal)", "  (normal)"});
        // The leading `" s."` continues a seconds count placed just before it. Both translations
        // start with the same `" s."` so they join the preceding number in the same way.
        TABLO.put(" s. Press REFRESH to retry now.", new String[]{" s. Appuyez sur ACTUALISER pour réessayer maintenant.", " s. Drücken Sie AKTUALISIEREN, um es sofort erneut zu versuchen."});
        // This is the closing half of a quoted prompt. With the `"Delete \""` entry it wraps a
        // name, as in `Delete "News"? (can be restored)`. The French value adds a space before the
        // question mark, following French punctuation.
        TABLO.put("\"? (can be restored)", new String[]{"\" ? (restaurable)", "\"? (wiederherstellbar)"});
        TABLO.put("+ Add new category", new String[]{"+ Ajouter une catégorie", "+ Neue Kategorie hinzufügen"});
        TABLO.put("+ Add to category…", new String[]{"+ Ajouter à une catégorie…", "+ Zu Kategorie hinzufügen…"});
        TABLO.put("+ New category…", new String[]{"+ Nouvelle catégorie…", "+ Neue Kategorie…"});
        // The trailing `": "` leaves room for a version string appended after it. The French value
        // puts a space before the colon, and the German value does not.
        TABLO.put("A new version of MoonStar is available: ", new String[]{"Une nouvelle version de MoonStar est disponible : ", "Eine neue Version von MoonStar ist verfügbar: "});
        // Keys are case-sensitive. `"ASPECT: "` and `"Aspect: "` are separate entries with
        // separate values, and each keeps its own capitalisation in translation.
        TABLO.put("ASPECT: ", new String[]{"FORMAT : ", "FORMAT: "});
        TABLO.put("Add to: ", new String[]{"Ajouter à : ", "Hinzufügen zu: "});
        TABLO.put("All", new String[]{"Tout", "Alle"});
        TABLO.put("Already checking…", new String[]{"Vérification déjà en cours…", "Wird bereits geprüft…"});
        TABLO.put("App is up to date (version ", new String[]{"L'application est à jour (version ", "Die App ist aktuell (Version "});
        TABLO.put("Aspect: ", new String[]{"Format : ", "Format: "});
        // The complete strings such as `"Aspect: Original"` are stored as their own keys, apart
        // from the `"Aspect: "` prefix. A caller can translate either the whole label or only the
        // prefix.
        TABLO.put("Aspect: Original", new String[]{"Format : Original", "Format: Original"});
        TABLO.put("Aspect: Stretch", new String[]{"Format : Étirer", "Format: Strecken"});
        TABLO.put("Aspect: Zoom", new String[]{"Format : Zoom", "Format: Zoom"});
        TABLO.put("Automatic reopen", new String[]{"Réouverture automatique", "Automatisch neu öffnen"});
        TABLO.put("Cancel", new String[]{"Annuler", "Abbrechen"});
        TABLO.put("Categories", new String[]{"Catégories", "Kategorien"});
        // The English straight quotes in the key become « » in French and „ “ in German. The key
        // itself must still be written with plain escaped quotes to match.
        TABLO.put("Category added. Long-press a channel → \"Add to category\".", new String[]{"Catégorie ajoutée. Appui long sur une chaîne → « Ajouter à une catégorie ».", "Kategorie hinzugefügt. Sender lange drücken → „Zu Kategorie hinzufügen“."});
        TABLO.put("Category deleted.", new String[]{"Catégorie supprimée.", "Kategorie gelöscht."});
        TABLO.put("Category hidden. Long-press another category to restore.", new String[]{"Catégorie masquée. Appui long sur une autre catégorie pour la restaurer.", "Kategorie ausgeblendet. Eine andere Kategorie lange drücken, um sie wiederherzustellen."});
        TABLO.put("Category name", new String[]{"Nom de la catégorie", "Kategoriename"});
        TABLO.put("Channel deleted. Long-press the category to restore.", new String[]{"Chaîne supprimée. Appui long sur la catégorie pour la restaurer.", "Sender gelöscht. Kategorie lange drücken, um ihn wiederherzustellen."});
        TABLO.put("Channel options", new String[]{"Options de la chaîne", "Senderoptionen"});
        TABLO.put("Channel order reset.", new String[]{"Ordre des chaînes réinitialisé.", "Senderreihenfolge zurückgesetzt."});
        TABLO.put("Checking for updates…", new String[]{"Recherche de mises à jour…", "Suche nach Updates…"});
        TABLO.put("Close", new String[]{"Fermer", "Schließen"});
        TABLO.put("Could not open categories", new String[]{"Impossible d'ouvrir les catégories", "Kategorien konnten nicht geöffnet werden"});
        TABLO.put("Could not reach the streaming server", new String[]{"Impossible de joindre le serveur de diffusion", "Streaming-Server nicht erreichbar"});
        TABLO.put("Could not reach the update server.", new String[]{"Impossible de joindre le serveur de mise à jour.", "Update-Server nicht erreichbar."});
        TABLO.put("Could not start install: ", new String[]{"Impossible de lancer l'installation : ", "Installation konnte nicht gestartet werden: "});
        // This lowercase network-error text is a short reason phrase. The French values stay
        // lowercase, while the German values begin with capitalised nouns as German grammar
        // requires. The same applies to the `"connection refused"`, `"timeout"`, `"SSL error"` and
        // `"invalid response (not JSON)"` entries.
        TABLO.put("DNS lookup failed", new String[]{"échec de la résolution DNS", "DNS-Auflösung fehlgeschlagen"});
        // This is the opening half of a quoted name, as in `Delete "Sports"`. German rewrites it
        // as `"Löschen: \""` to keep the quote directly before the name, which is appended next.
        TABLO.put("Delete \"", new String[]{"Supprimer \"", "Löschen: \""});
        TABLO.put("Deleted channels restored.", new String[]{"Chaînes supprimées restaurées.", "Gelöschte Sender wiederhergestellt."});
        TABLO.put("Device inactive. Enable it in the panel.", new String[]{"Appareil inactif. Activez-le dans le panneau.", "Gerät inaktiv. Aktivieren Sie es im Panel."});
        // `"MAC"` and `"KEY"` stay in capitals and untranslated in both languages, so they match
        // the labels shown elsewhere.
        TABLO.put("Device not registered or KEY mismatch. Enter MAC + KEY in the panel.", new String[]{"Appareil non enregistré ou KEY incorrecte. Saisissez MAC + KEY dans le panneau.", "Gerät nicht registriert oder KEY stimmt nicht. MAC + KEY im Panel eingeben."});
        TABLO.put("Done", new String[]{"Terminé", "Fertig"});
        TABLO.put("Downloading update…", new String[]{"Téléchargement de la mise à jour…", "Update wird heruntergeladen…"});
        TABLO.put("Episodes are loading, please wait.", new String[]{"Chargement des épisodes, veuillez patienter.", "Folgen werden geladen, bitte warten."});
        TABLO.put("Fit", new String[]{"Ajuster", "Einpassen"});
        // The trailing space separates the text from an appended status code. For example, `"HTTP
        // error " + 404` becomes `"erreur HTTP 404"` in French.
        TABLO.put("HTTP error ", new String[]{"erreur HTTP ", "HTTP-Fehler "});
        TABLO.put("Hidden categories restored.", new String[]{"Catégories masquées restaurées.", "Ausgeblendete Kategorien wiederhergestellt."});
        // This follows the same opening-quote pattern as the delete prompt and pairs with the
        // `"\"? (can be restored)"` closing fragment.
        TABLO.put("Hide \"", new String[]{"Masquer \"", "Ausblenden: \""});
        // The all-caps button label stays in capitals in both translations.
        TABLO.put("I READ IT", new String[]{"J'AI LU", "GELESEN"});
        TABLO.put("Install failed: ", new String[]{"Échec de l'installation : ", "Installation fehlgeschlagen: "});
        TABLO.put("KEY mismatch. Check the panel record.", new String[]{"KEY incorrecte. Vérifiez l'enregistrement dans le panneau.", "KEY stimmt nicht. Prüfen Sie den Eintrag im Panel."});
        TABLO.put("Later", new String[]{"Plus tard", "Später"});
        TABLO.put("Layout reset.", new String[]{"Disposition réinitialisée.", "Anordnung zurückgesetzt."});
        TABLO.put("Name required", new String[]{"Nom obligatoire", "Name erforderlich"});
        TABLO.put("New category", new String[]{"Nouvelle catégorie", "Neue Kategorie"});
        TABLO.put("New order saved", new String[]{"Nouvel ordre enregistré", "Neue Reihenfolge gespeichert"});
        TABLO.put("No audio language or subtitle to choose on this channel", new String[]{"Aucune langue audio ni sous-titre à choisir sur cette chaîne", "Auf diesem Sender gibt es keine Audiosprache oder Untertitel zur Auswahl"});
        TABLO.put("No category list yet. Open Live TV once first.", new String[]{"Pas encore de liste de catégories. Ouvrez d'abord la TV en direct une fois.", "Noch keine Kategorieliste. Öffnen Sie zuerst einmal Live-TV."});
        TABLO.put("No previous channel", new String[]{"Aucune chaîne précédente", "Kein vorheriger Sender"});
        TABLO.put("No programme guide for this channel.", new String[]{"Pas de guide des programmes pour cette chaîne.", "Kein Programm für diesen Sender."});
        TABLO.put("No settings password is set. Enter a new one to add.", new String[]{"Aucun mot de passe des paramètres. Saisissez-en un nouveau pour l'ajouter.", "Kein Einstellungspasswort festgelegt. Geben Sie ein neues ein, um es hinzuzufügen."});
        // `"M3U/Xtream"` is kept as-is in every language.
        TABLO.put("No source assigned. Assign M3U/Xtream in the panel.", new String[]{"Aucune source attribuée. Attribuez M3U/Xtream dans le panneau.", "Keine Quelle zugewiesen. Weisen Sie M3U/Xtream im Panel zu."});
        // The value is identical to the key in both languages.
        TABLO.put("OK", new String[]{"OK", "OK"});
        TABLO.put("On the next screen, turn on \"Allow from this source\" for MoonStar, then press Back.", new String[]{"Sur l'écran suivant, activez « Autoriser cette source » pour MoonStar, puis appuyez sur Retour.", "Aktivieren Sie auf dem nächsten Bildschirm „Dieser Quelle vertrauen“ für MoonStar und drücken Sie dann Zurück."});
        TABLO.put("One-time permission needed", new String[]{"Autorisation unique requise", "Einmalige Berechtigung nötig"});
        TABLO.put("Open settings", new String[]{"Ouvrir les paramètres", "Einstellungen öffnen"});
        TABLO.put("Opening the system installer, press \"Install\". Reopen the app when it finishes.", new String[]{"Ouverture du programme d'installation, appuyez sur « Installer ». Rouvrez l'application à la fin.", "Systeminstallation wird geöffnet, drücken Sie „Installieren“. Öffnen Sie die App danach erneut."});
        TABLO.put("Playback speed", new String[]{"Vitesse de lecture", "Wiedergabegeschwindigkeit"});
        // These three entries label a poster-tile view and a full-title list view, and each is
        // translated independently.
        TABLO.put("Movie view", new String[]{"Affichage des films", "Filmansicht"});
        TABLO.put("Tiles (posters)", new String[]{"Mosaïque (affiches)", "Kacheln (Poster)"});
        TABLO.put("List (full titles)", new String[]{"Liste (titres complets)", "Liste (volle Titel)"});
        TABLO.put("Please wait, loading…", new String[]{"Veuillez patienter, chargement…", "Bitte warten, wird geladen…"});
        // The trailing space lets another sentence follow directly. Both translations end with a
        // space as well.
        TABLO.put("Press \"Install\". ", new String[]{"Appuyez sur « Installer ». ", "Drücken Sie „Installieren“. "});
        TABLO.put("Press a category to show / hide it. Use ▲ ▼ to reorder.", new String[]{"Appuyez sur une catégorie pour l'afficher / la masquer. ▲ ▼ pour réorganiser.", "Kategorie drücken zum Ein- / Ausblenden. Mit ▲ ▼ neu ordnen."});
        TABLO.put("Press again to exit", new String[]{"Appuyez à nouveau pour quitter", "Zum Beenden erneut drücken"});
        TABLO.put("Previous channel is not in this list", new String[]{"La chaîne précédente n'est pas dans cette liste", "Der vorherige Sender ist nicht in dieser Liste"});
        // Both this key and `"UPDATE"` map to the German `"AKTUALISIEREN"`. A German user sees the
        // same word on both labels, while French keeps them distinct.
        TABLO.put("REFRESH", new String[]{"ACTUALISER", "AKTUALISIEREN"});
        TABLO.put("Recently Watched", new String[]{"Vus récemment", "Zuletzt gesehen"});
        TABLO.put("Refreshing…", new String[]{"Actualisation…", "Wird aktualisiert…"});
        TABLO.put("Removed from category.", new String[]{"Retirée de la catégorie.", "Aus der Kategorie entfernt."});
        TABLO.put("Reset", new String[]{"Réinitialiser", "Zurücksetzen"});
        TABLO.put("Reset all ordering, deletions and your categories?", new String[]{"Réinitialiser l'ordre, les suppressions et vos catégories ?", "Reihenfolge, Löschungen und Ihre Kategorien zurücksetzen?"});
        TABLO.put("Reset category order and hidden categories?", new String[]{"Réinitialiser l'ordre des catégories et les catégories masquées ?", "Kategoriereihenfolge und ausgeblendete Kategorien zurücksetzen?"});
        TABLO.put("Reset done", new String[]{"Réinitialisation effectuée", "Zurückgesetzt"});
        // The trailing space precedes an appended position value.
        TABLO.put("Resuming from ", new String[]{"Reprise à ", "Fortsetzen ab "});
        TABLO.put("SSL error", new String[]{"erreur SSL", "SSL-Fehler"});
        TABLO.put("Save", new String[]{"Enregistrer", "Speichern"});
        TABLO.put("Server unreachable, retrying…", new String[]{"Serveur injoignable, nouvel essai…", "Server nicht erreichbar, neuer Versuch…"});
        TABLO.put("Settings password removed.", new String[]{"Mot de passe des paramètres supprimé.", "Einstellungspasswort entfernt."});
        TABLO.put("Skip", new String[]{"Ignorer", "Überspringen"});
        TABLO.put("Speed could not be changed", new String[]{"Impossible de changer la vitesse", "Geschwindigkeit konnte nicht geändert werden"});
        // The trailing space precedes an appended speed value. French again adds a space before
        // the colon.
        TABLO.put("Speed: ", new String[]{"Vitesse : ", "Geschwindigkeit: "});
        TABLO.put("Stream info is not loaded yet, please try again.", new String[]{"Les informations du flux ne sont pas encore chargées, réessayez.", "Stream-Informationen noch nicht geladen, bitte erneut versuchen."});
        TABLO.put("Stretch", new String[]{"Étirer", "Strecken"});
        TABLO.put("TV guide", new String[]{"Guide TV", "TV-Programm"});
        TABLO.put("The app closes for a few seconds during install, then reopens by itself and shows \"Updated ✓\".", new String[]{"L'application se ferme quelques secondes pendant l'installation, puis se rouvre seule et affiche « Mise à jour ✓ ».", "Die App schließt sich während der Installation für einige Sekunden, öffnet sich dann selbst und zeigt „Aktualisiert ✓“."});
        TABLO.put("The app closes when the install finishes. Reopen it from its icon; it will show \"Updated ✓\".", new String[]{"L'application se ferme à la fin de l'installation. Rouvrez-la depuis son icône ; elle affichera « Mise à jour ✓ ».", "Die App schließt sich nach der Installation. Öffnen Sie sie über ihr Symbol; sie zeigt dann „Aktualisiert ✓“."});
        TABLO.put("Tip: long-press a channel or category (or the Menu key) to edit the list.", new String[]{"Astuce : appui long sur une chaîne ou une catégorie (ou touche Menu) pour modifier la liste.", "Tipp: Sender oder Kategorie lange drücken (oder Menütaste), um die Liste zu bearbeiten."});
        TABLO.put("To let MoonStar reopen by itself after updating, turn on \"Display over other apps\" on the next screen, press Back, then press Update again.", new String[]{"Pour que MoonStar se rouvre seule après la mise à jour, activez « Afficher par-dessus les autres applications » sur l'écran suivant, appuyez sur Retour, puis à nouveau sur Mettre à jour.", "Damit sich MoonStar nach dem Update selbst öffnet, aktivieren Sie auf dem nächsten Bildschirm „Über anderen Apps einblenden“, drücken Sie Zurück und dann erneut Aktualisieren."});
        TABLO.put("Today", new String[]{"Aujourd'hui", "Heute"});
        TABLO.put("Tomorrow", new String[]{"Demain", "Morgen"});
        // `"UPDATE"` and `"Update"` differ only in case. They are separate keys with different
        // translations.
        TABLO.put("UPDATE", new String[]{"METTRE À JOUR", "AKTUALISIEREN"});
        TABLO.put("Update", new String[]{"Mise à jour", "Update"});
        TABLO.put("Update available", new String[]{"Mise à jour disponible", "Update verfügbar"});
        TABLO.put("Update download failed. Try again.", new String[]{"Échec du téléchargement de la mise à jour. Réessayez.", "Update-Download fehlgeschlagen. Bitte erneut versuchen."});
        TABLO.put("Update now", new String[]{"Mettre à jour", "Jetzt aktualisieren"});
        // The check mark is part of the key. The trailing space leaves room for a version number,
        // as in `"Updated ✓ Version " + "2.1"`.
        TABLO.put("Updated ✓ Version ", new String[]{"Mise à jour ✓ Version ", "Aktualisiert ✓ Version "});
        // The trailing space precedes appended waiting details.
        TABLO.put("Waiting: ", new String[]{"En attente : ", "Warten: "});
        TABLO.put("Yes", new String[]{"Oui", "Ja"});
        TABLO.put("You have a message", new String[]{"Vous avez un message", "Sie haben eine Nachricht"});
        TABLO.put("Zoom", new String[]{"Zoom", "Zoom"});
        TABLO.put("connection refused", new String[]{"connexion refusée", "Verbindung abgelehnt"});
        TABLO.put("invalid response (not JSON)", new String[]{"réponse invalide (pas du JSON)", "ungültige Antwort (kein JSON)"});
        TABLO.put("signature mismatch", new String[]{"signature non conforme", "Signatur stimmt nicht überein"});
        TABLO.put("timeout", new String[]{"délai dépassé", "Zeitüberschreitung"});
        // The leading symbols and the space after them are part of these menu-item keys. Each
        // translation keeps the same symbol prefix, so items stay visually grouped in any
        // language.
        TABLO.put("↕ Move up / down", new String[]{"↕ Monter / descendre", "↕ Nach oben / unten"});
        TABLO.put("▤ TV guide", new String[]{"▤ Guide TV", "▤ TV-Programm"});
        TABLO.put("★ Remove from favourites", new String[]{"★ Retirer des favoris", "★ Aus Favoriten entfernen"});
        TABLO.put("☆ Add to favourites", new String[]{"☆ Ajouter aux favoris", "☆ Zu Favoriten hinzufügen"});
        TABLO.put("♪ Audio language / subtitles", new String[]{"♪ Langue audio / sous-titres", "♪ Audiosprache / Untertitel"});
        TABLO.put("♪ Audio language / subtitles (playing channel)", new String[]{"♪ Langue audio / sous-titres (chaîne en cours)", "♪ Audiosprache / Untertitel (laufender Sender)"});
        TABLO.put("✎ Rename", new String[]{"✎ Renommer", "✎ Umbenennen"});
        TABLO.put("✕ Delete (hide) category", new String[]{"✕ Supprimer (masquer) la catégorie", "✕ Kategorie löschen (ausblenden)"});
        TABLO.put("✕ Delete category", new String[]{"✕ Supprimer la catégorie", "✕ Kategorie löschen"});
        TABLO.put("✕ Delete channel", new String[]{"✕ Supprimer la chaîne", "✕ Sender löschen"});
        TABLO.put("✕ Remove from this category", new String[]{"✕ Retirer de cette catégorie", "✕ Aus dieser Kategorie entfernen"});
        TABLO.put("⟲ Reset all changes", new String[]{"⟲ Annuler toutes les modifications", "⟲ Alle Änderungen zurücksetzen"});
        TABLO.put("⟲ Reset channel order", new String[]{"⟲ Réinitialiser l'ordre des chaînes", "⟲ Senderreihenfolge zurücksetzen"});
        // This key ends with an open parenthesis so a count and a closing bracket can follow. For
        // example, appending `"3)"` gives `"⟲ Restore deleted channels (3)"`.
        TABLO.put("⟲ Restore deleted channels (", new String[]{"⟲ Restaurer les chaînes supprimées (", "⟲ Gelöschte Sender wiederherstellen ("});
        TABLO.put("⟲ Restore hidden categories (", new String[]{"⟲ Restaurer les catégories masquées (", "⟲ Ausgeblendete Kategorien wiederherstellen ("});
        // The lock emoji is one code point that Java stores as two UTF-16 chars. The key only
        // matches text containing that same pair.
        TABLO.put("🔒 Category lock", new String[]{"🔒 Verrouillage de catégorie", "🔒 Kategoriesperre"});
    }

    /**
     * The private constructor stops instances from being created. The class is used only through
     * its static `TABLO` field.
     */
    private Ceviri() {}
}
