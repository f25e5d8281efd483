package com.apptimize;

// Root path elements: the screen class and, under the key, its host class or index.
final class PathBuilder {
    static ViewDescriptor build(String key, Class screenClass, Class hostClass) {
        return buildIndexed(key, screenClass, hostClass, null);
    }

    static ViewDescriptor buildIndexed(String key, Class screenClass, Class hostClass, Integer index) {
        ViewDescriptor descriptor = DescriptorFactory.create(screenClass, key, index);
        if (hostClass != null) {
            descriptor.put(key, StringUtil.normalize(hostClass.getName()));
        }
        return descriptor;
    }
}
