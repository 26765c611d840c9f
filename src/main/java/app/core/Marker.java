package app.core;

/**
 * 此接口不包含任何方法定义。
 */
public interface Marker {
}
