package es.zaltaren.sdk.internal

internal class EnumValueHolder {
    lateinit var descriptor: FieldDescriptor
    lateinit var values: List<EnumValueEntry>
}
