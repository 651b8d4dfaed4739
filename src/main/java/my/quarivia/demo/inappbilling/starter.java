package my.quarivia.demo.inappbilling;

/** The starter module: the type of a page field; nothing of it is called. */
public class starter {
}
