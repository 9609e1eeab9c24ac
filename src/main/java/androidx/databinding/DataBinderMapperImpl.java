/*
 * Registers one mapper, the app's generated one, in the merged lookup chain at construction.
 */
package androidx.databinding;

/**
 * The app's merged mapper, the one DataBindingUtil starts from. The app mapper brings in the
 * library mappers it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.calvenor.app.DataBinderMapperImpl());
  }
}
