package us.renbenix.lib.async;

public interface Handler<V> extends Adapter<V, V> {

}
