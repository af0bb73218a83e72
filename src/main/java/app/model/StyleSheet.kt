/*
 * Defines a named set of colours held as hex strings, grouped into backgrounds, text colours and
 * role triples of base, container and contrasting on-colour, with one shared built-in instance.
 */
package app.model

/**
 * Colours are stored as plain strings, and nothing here checks their format when an instance is
 * built.
 */
data class StyleSheet(
    val name: String,
    val background1: String,
    val background2: String,
    val background3: String,
    val titleColor: String,
    val contentColor: String,
    val disabledContentColor: String,
    val primary: String,
    val primaryContainer: String,
    val onPrimary: String,
    val secondary: String,
    val secondaryContainer: String,
    val onSecondary: String,
    val error: String,
    val errorContainer: String,
    val onError: String,
    val success: String,
    val successContainer: String,
    val onSuccess: String,
    val info: String,
    val infoContainer: String,
    val onInfo: String,
    val faContentBackground1: String,
    val faContentBackground2: String,
) {
    companion object {
        /**
         * Built once with the companion object and shared; because this is a data class, a variant
         * can be made with copy() by changing only the named fields, and in these values info and
         * infoContainer repeat the secondary pair while every on-colour is white.
         */
        val DEFAULT = StyleSheet(
            name = "fa",
            background1 = "#FFFFFF",
            background2 = "#F5F5F5",
            background3 = "#EEEEEE",
            titleColor = "#000000",
            contentColor = "#666666",
            disabledContentColor = "#BDBDBD",
            primary = "#E7BC94",
            primaryContainer = "#F5E5D8",
            onPrimary = "#FFFFFF",
            secondary = "#52AAB3",
            secondaryContainer = "#D4E8EA",
            onSecondary = "#FFFFFF",
            error = "#F46772",
            errorContainer = "#FFEBEE",
            onError = "#FFFFFF",
            success = "#B4C48D",
            successContainer = "#E8F0DC",
            onSuccess = "#FFFFFF",
            info = "#52AAB3",
            infoContainer = "#D4E8EA",
            onInfo = "#FFFFFF",
            faContentBackground1 = "#FDF8EC",
            faContentBackground2 = "#FEE3CA",
        )
    }

}
