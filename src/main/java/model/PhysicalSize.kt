package model

// A width and height in millimetres (MathUtils.dpToMillimeters).
class PhysicalSize(val width: Float, val height: Float)
