package my.quarivia.demo.inappbilling;

/** The collections module: the type of a page field; nothing of it is called. */
public class b4xcollections {
}
