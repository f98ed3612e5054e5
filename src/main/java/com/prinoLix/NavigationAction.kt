package com.prinoLix

/** How the reader moved to a page: back to the previous one, on to the next, or a jump elsewhere. */
enum class NavigationAction {
    PREV,
    NEXT,
    JUMP
}
