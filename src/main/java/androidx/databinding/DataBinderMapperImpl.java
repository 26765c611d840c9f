package androidx.databinding;

/**
 * The app's mapper glue, as the data-binding compiler generates it: the mappers of the modules
 * whose bindings exist.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.ixvafen.scanner.camera.DataBinderMapperImpl());
        addMapper(new com.ixvafen.floatWindow.DataBinderMapperImpl());
    }
}
