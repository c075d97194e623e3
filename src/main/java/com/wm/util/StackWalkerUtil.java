package com.wm.util;

import java.lang.StackWalker.StackFrame;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Core util class to read an application stacktrace using the StackWalker API. It can be used
 * to determine what classes loaded the current application stack.
 */
public final class StackWalkerUtil {

    /**
     * An instance of StackWalker with the default options.
     */
    static StackWalker stackWalker = StackWalker.getInstance();

    /**
     *Returns all the StackFrames in the current thread stackTrace.
     */
    public static List<StackFrame> getAllStackFrames() {
        return stackWalker.walk(frames -> frames.collect(Collectors.toList()));
    }
    /**
     * Returns at most the given number of StackFrames from the top of the thread stack.
     * @param numberOfSkippedFrames the maximum number of frames to return.
     * @return list of StackFrame elements.
     */
    public static List<StackFrame> getSkippedStackFrames(int numberOfSkippedFrames){
        return stackWalker.walk(frames_ -> frames_.limit(numberOfSkippedFrames).collect(Collectors.toList()));
    }

    /**
     * Returns the class that called this method.
     * @return the calling class.
     */
    public static Class<?> getCallerClass() {
        return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
    }
    /**
     * Returns the declaring class of the first frame on the stack whose method is named main.
     * @return the class where the service or a application executed a main method, or null
     *         when no frame is named main.
     */
    public static Class<?> getMainDeclaringClass() {
        return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .walk(s -> s.filter(e -> e.getMethodName().equals("main"))
                        .findFirst()
                        .map(StackFrame::getDeclaringClass)
                ).orElse(null);
    }
    /**
     * Filter all the StackFrames based on the className.
     * @param className the name of the filtering class.
     */
    public static List<StackFrame> filterStackFrameByClassName(String className) {
        return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .walk(s -> s.filter(f -> f.getClassName().contains(className)).collect(Collectors.toList()));
    }
    /**
     * Returns all the StackFrames by including reflection methods from the thread stacktrace.
     */
    public static List<StackFrame>getAllStackFrameWithReflect(){
        return StackWalker.getInstance(StackWalker.Option.SHOW_REFLECT_FRAMES)
                .walk(s -> s.collect(Collectors.toList()));
    }
    /**
     * Returns all the StackFrames by including the hidden frames including reflections, compilers class methods etc.
     */
    public static List<StackFrame> getAllStackFrameWithHidden(){
        return StackWalker.getInstance(StackWalker.Option.SHOW_HIDDEN_FRAMES)
                .walk(s -> s.collect(Collectors.toList()));
    }
    /**
     * Returns the first StackFrame whose declaring class is one of the given classes. For example an user wants to find out if a list
     * of classes present in the application thread stackFrames. Can use this class to find which classes present in thread stackTrace.
     */
    public static Optional<StackFrame> findStackFrameByClass(List<Class> filterClasses){
        return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .walk(s -> s.filter(f -> filterClasses.contains(f.getDeclaringClass())).findFirst());
    }

    /**
     * Returns all the StackFrames whose declaring class is one of the given classes. For example an user wants to find out if a list
     * of classes present in the application thread stackFrames. Can use this class to find which classes present in thread stackTrace.
     */
    public static List<StackFrame> findAllStackFramesByClass(List<Class> filterClasses){
        return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .walk(s -> s.filter(f -> filterClasses.contains(f.getDeclaringClass())).collect(Collectors.toList()));
    }

}
