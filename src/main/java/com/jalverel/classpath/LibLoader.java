package com.jalverel.classpath;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.log4j.Logger;

/**
 * Adds the jars of library folders to one class loader kept for the process, whose parent is the
 * toolkit's own loader, and finds the classes in those jars that carry an annotation.
 */
public final class LibLoader {
	protected final static Logger logger = Logger.getLogger(LibLoader.class);
	private static final JarClassLoader loader = new JarClassLoader(LibLoader.class.getClassLoader());
	/**
	 * The names of the classes in the loaded jars.
	 */
	private static final List<String> classNames = new ArrayList<String>();

	private LibLoader() {
	}

	/**
	 * Adds every .jar in dir, and in its sub-folders when recursive; a missing folder loads nothing.
	 */
	public static synchronized void loadLibs(String dir, boolean recursive) throws LoaderException {
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				if (recursive) {
					loadLibs(file.getPath(), true);
				}
			} else if (file.getName().endsWith(".jar")) {
				if (logger.isInfoEnabled()) {
					logger.info("Loading library [" + file + "]");
				}
				try (JarFile jar = new JarFile(file)) {
					Enumeration<JarEntry> entries = jar.entries();
					while (entries.hasMoreElements()) {
						String name = entries.nextElement().getName();
						if (name.endsWith(".class") && !name.endsWith("module-info.class")) {
							classNames.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
						}
					}
					loader.addURL(file.toURI().toURL());
				} catch (IOException e) {
					throw new LoaderException("Unable to load library [" + file + "]", e);
				}
			}
		}
	}

	/**
	 * The classes of the loaded jars that carry the annotation; a class that cannot be loaded is
	 * skipped.
	 */
	@SuppressWarnings("unchecked")
	public static synchronized <A extends Annotation> List<Class<A>> getAnnotatedClasses(Class<A> annotation) {
		List<Class<A>> annotated = new ArrayList<Class<A>>();
		for (String name : classNames) {
			try {
				Class<?> klass = Class.forName(name, false, loader);
				if (klass.isAnnotationPresent(annotation)) {
					annotated.add((Class<A>) klass);
				}
			} catch (ClassNotFoundException | LinkageError e) {
				logger.debug("Skipping class [" + name + "]: " + e);
			}
		}
		return annotated;
	}

	/**
	 * The loader of the library jars; it finds the toolkit's own classes through its parent.
	 */
	public static ClassLoader getClassLoader() {
		return loader;
	}

	/**
	 * The system class loader takes no new jars on Java 9 and later, so the jars go to this one.
	 */
	private static class JarClassLoader extends URLClassLoader {
		JarClassLoader(ClassLoader parent) {
			super(new URL[0], parent);
		}

		@Override
		protected void addURL(URL url) {
			super.addURL(url);
		}
	}
}
